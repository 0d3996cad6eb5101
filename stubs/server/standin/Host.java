/*
 * Stand-in for the host that runs the app: under Robolectric it starts screens the way Android
 * would, runs the main looper while the app waits on the stand-in server, and plays the part of
 * the WebView, which Robolectric does not fetch: it fetches the page URL that the app gave the
 * WebView and calls the app's jsBridge object as the page's script says.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.cytelio.app.android.R;
import com.cytelio.app.android.helper.AppGlobal;
import com.cytelio.app.android.net.NetConstValue;
import com.cytelio.app.android.utils.CommonUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public final class Host {
	private static final Pattern BRIDGE_CALL = Pattern.compile("jsBridge\\.(\\w+)\\(([^)]*)\\)");
	private static final Pattern STRING_ARG = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"");

	private static final String ORIGINAL_HOST = NetConstValue.HOST_BASE_URL;
	private static final String ORIGINAL_H5_HOST = NetConstValue.HOST_H5_URL;

	private Host() {
	}

	/**
	 * Starts a stand-in server on a free port and writes the app's own wdb_host preference to its
	 * root. No preference reads the H5 pages' host, so it is pointed at the server's here.
	 */
	public static StandinServer startServer() throws Exception {
		StandinServer server = StandinServer.start(0);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("wdb_host", server.root()).commit();
		NetConstValue.HOST_H5_URL = server.h5Root();
		return server;
	}

	/**
	 * Forgets what an earlier test left in the app's statics (Robolectric keeps them between
	 * tests): the user and the server's parameters.
	 */
	public static void resetApp() {
		AppGlobal.userId = null;
		AppGlobal.userName = null;
		AppGlobal.userMobile = null;
		AppGlobal.userRealName = null;
		AppGlobal.updateAppUrl = null;
		AppGlobal.currentId = null;
		AppGlobal.sitePhone = null;
		NetConstValue.HOST_BASE_URL = ORIGINAL_HOST;
		NetConstValue.HOST_H5_URL = ORIGINAL_H5_HOST;
	}

	/**
	 * Puts a user of the stand-in in the logged-in state that LoginActivity leaves after a
	 * successful /wdbservice/login: the server's session, the user_info preferences and AppGlobal.
	 */
	public static void logIn(StandinServer server, String mobile) {
		State.User u = server.state.userByMobile(mobile);
		server.state.sessions.add(u.id);
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("id", u.id);
		info.put("mobileNumber", u.mobileNumber);
		info.put("username", u.username);
		info.put("realName", u.realName);
		CommonUtil.setPreference(RuntimeEnvironment.getApplication(), "user_info", info);
		AppGlobal.userId = u.id;
		AppGlobal.userMobile = u.mobileNumber;
		AppGlobal.userName = u.username;
		AppGlobal.userRealName = u.realName;
		AppGlobal.currentId = server.state.currentId;
		NetConstValue.HOST_BASE_URL = server.root();
	}

	/** Runs the main looper, advancing its clock, until the condition holds or ten seconds pass. */
	public static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return false;
	}

	/** Lets pending work (answers of the stand-in, delayed messages) run for a short while. */
	public static void settle() {
		long end = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	public static <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return activity;
	}

	/** The intent of the next screen that the app started, or null once it has started none. */
	public static Intent nextStarted() {
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the next screen that the app asked for, as Android would. */
	public static Activity next() throws ClassNotFoundException {
		Intent intent = nextStarted();
		if (intent == null) {
			throw new AssertionError("the app started no screen");
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return launch(cls, intent);
	}

	/** Hands the result that a finished screen set back to the screen that started it for a result. */
	public static void returnResult(Activity finished, Activity caller, Intent startedWith) {
		shadowOf(caller).receiveResult(startedWith, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		settle();
	}

	/**
	 * Does the WebView's part for a page: fetches the URL that the app loaded and calls each
	 * jsBridge.method("a", ...) of its script on the app's bridge object. Returns the page text.
	 */
	public static String openPage(WebView webView) throws Exception {
		String url = shadowOf(webView).getLastLoadedUrl();
		String page;
		try (InputStream in = new URL(url).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Object bridge = shadowOf(webView).getJavascriptInterface("jsBridge");
		Matcher call = BRIDGE_CALL.matcher(page);
		while (call.find()) {
			List<String> args = new ArrayList<String>();
			Matcher arg = STRING_ARG.matcher(call.group(2));
			while (arg.find()) {
				args.add(arg.group(1).replace("\\\"", "\"").replace("\\\\", "\\"));
			}
			for (Method m : bridge.getClass().getMethods()) {
				if (m.getName().equals(call.group(1)) && m.getParameterCount() == args.size()) {
					m.invoke(bridge, args.toArray());
				}
			}
		}
		settle();
		return page;
	}

	/** The dialog shown last, once one shows. */
	public static Dialog dialog() {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** The dialog that shows the text, once one does. */
	public static Dialog dialog(String text) {
		Dialog[] found = new Dialog[1];
		boolean shown = waitFor(() -> {
			try {
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) {
						found[0] = d;
						return true;
					}
				}
			} catch (ConcurrentModificationException e) {
				// a dialog was being shown on the app's dialog thread: look again
			}
			return false;
		});
		if (!shown) {
			throw new AssertionError("no dialog shows \"" + text + "\"");
		}
		return found[0];
	}

	/** Waits for the dialog that shows the text and closes it with its OK button. */
	public static void closeDialog(String text) {
		Dialog d = dialog(text);
		click(d.getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(R.string.btn_ok));
		if (!waitFor(() -> !d.isShowing())) {
			throw new AssertionError("the dialog \"" + text + "\" stays");
		}
	}

	/** The text that a TextView of the screen shows. */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Types the text into a field of the screen. */
	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Whether a pull-to-refresh list still shows its header or footer as loading. */
	public static boolean spinning(ListView lv) {
		ListAdapter a = lv.getAdapter();
		return a.getView(0, null, lv).findViewById(R.id.xlistview_header_progressbar).getVisibility() == View.VISIBLE
				|| a.getView(a.getCount() - 1, null, lv).findViewById(R.id.xlistview_footer_progressbar).getVisibility() == View.VISIBLE;
	}

	/** Clicks the view of a tree that shows the given text. */
	public static void click(View root, String text) {
		View v = find(root, text);
		if (v == null) {
			throw new AssertionError("no view shows \"" + text + "\" in " + texts(root));
		}
		v.performClick();
		settle();
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts that the visible TextViews of a tree show, one a line. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
