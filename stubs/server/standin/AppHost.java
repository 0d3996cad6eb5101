/*
 * The start command's host (README: "Start"): a stand-in for a phone that runs the app. It starts
 * the stand-in server, writes the app's own wdb_host preference to its root, starts
 * WelcomeActivity under Robolectric and lets the app run, printing each screen it reaches and
 * the texts it shows. On the guide it taps "skip" as a user would.
 */
package standin;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.cytelio.app.android.R;
import com.cytelio.app.android.ui.activity.GuideActivity;
import com.cytelio.app.android.ui.activity.MainActivity;
import com.cytelio.app.android.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void run() throws Exception {
		StandinServer server = Host.startServer();
		System.out.println("stand-in server at " + server.root());
		try {
			Activity screen = show(Host.launch(WelcomeActivity.class));
			screen = show(Host.next());
			if (screen instanceof GuideActivity) {
				System.out.println("(the user taps skip)");
				screen.findViewById(R.id.btn_skip).performClick();
				screen = show(Host.next());
			}
			if (screen instanceof MainActivity) {
				ViewGroup tabs = (ViewGroup) screen.findViewById(R.id.ll_tab_container);
				for (int i = 0; i < tabs.getChildCount(); i++) {
					RadioButton tab = (RadioButton) tabs.getChildAt(i).findViewById(R.id.tab_rb);
					tab.performClick();
					Host.settle();
					System.out.println("-- tab " + tab.getText());
					System.out.println(Host.texts(screen.findViewById(R.id.tab_content)));
				}
			}
		} finally {
			server.stop();
		}
	}

	private static Activity show(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName());
		System.out.println(Host.texts(screen.getWindow().getDecorView()));
		return screen;
	}
}
