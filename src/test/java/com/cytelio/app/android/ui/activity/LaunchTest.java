/*
 * Runs the app's launch path under Robolectric against a local test server, which setUp starts
 * after resetting the app and tearDown stops. The tests check that the welcome screen routes to
 * the guide on a first launch and to the main screen after the guide is skipped. They also check
 * that it prompts when the server reports a newer version, and that it still moves on when the
 * parameter request is missing fields, fails or gets no answer. The last test checks that
 * destroying the main screen dismisses the dialog and progress it shows.
 */
package com.cytelio.app.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import com.cytelio.app.android.R;
import com.cytelio.app.android.sys.SysDialog;
import com.cytelio.app.android.sys.SysProgress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.Host;
import standin.StandinServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private StandinServer server;

	@Before
	public void setUp() throws Exception {
		// Resetting before each test makes every test start as a first launch, which the guide
		// assertions depend on.
		Host.resetApp();
		server = Host.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void firstLaunchShowsTheGuideAndLaterOnesGoToMain() throws Exception {
		Host.launch(WelcomeActivity.class);
		Activity guide = Host.next();
		assertEquals(GuideActivity.class, guide.getClass());

		// Skipping the guide is what makes the second launch below go straight to the main screen.
		guide.findViewById(R.id.btn_skip).performClick();
		assertEquals(MainActivity.class, Host.next().getClass());

		Host.launch(WelcomeActivity.class);
		assertEquals(MainActivity.class, Host.next().getClass());
	}

	@Test
	public void versionCheckGoesOnWhenCurrentAndPromptsWhenNewer() throws Exception {
		Host.launch(WelcomeActivity.class);
		assertEquals(GuideActivity.class, Host.next().getClass());

		// The version check prompts only when the server's version code is above the app's; the
		// launch before this one ran with the server's default and went on to the guide.
		server.state.version.versionCode = 2;
		Host.launch(WelcomeActivity.class);
		Dialog prompt = Host.dialog();
		assertTrue(Host.texts(prompt.getWindow().getDecorView()).contains("马上升级"));
		Host.click(prompt.getWindow().getDecorView(), "稍后升级");
		// The guide shows again because this test never skipped it.
		assertEquals(GuideActivity.class, Host.next().getClass());
	}

	@Test
	public void splashGoesOnWithoutAnUpdateUrlOrAfterAFailedParameterRequest() throws Exception {
		// The reply carries only the service root, so there is no update URL to act on.
		server.handle("/wdbservice/getSysParam", req -> StandinServer.ok(StandinServer.obj("wdbSvcRoot", server.root())));
		Host.launch(WelcomeActivity.class);
		assertEquals(GuideActivity.class, Host.next().getClass());
		server.handle("/wdbservice/getSysParam", req -> StandinServer.fail("203", "服务器异常"));
		Host.launch(WelcomeActivity.class);
		assertEquals(GuideActivity.class, Host.next().getClass());
		// With the server down the request fails outright, and the splash must still move on.
		server.stop();
		Host.launch(WelcomeActivity.class);
		assertEquals(GuideActivity.class, Host.next().getClass());
	}

	@Test
	public void leavingTheMainScreenClosesTheDialogAndProgressThatShow() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		SysDialog.show(main.get(), null, "退出", "确定", null, false, new Handler(Looper.getMainLooper()));
		SysProgress.show(main.get());
		Dialog dialog = Host.dialog("退出");
		Dialog progress = Host.dialog("正在加载");

		main.pause().stop().destroy();
		// Polled rather than asserted at once, since the dismissals may run from posted
		// main-looper messages.
		assertTrue(Host.waitFor(() -> !dialog.isShowing() && !progress.isShowing()));
	}
}
