/*
 * Robolectric tests of the More tab and what it leads to: web pages, the dialer, the push and
 * floating-window switches, the floating window itself, the friend-share list, update checking and
 * APK download, and the web page's jsBridge. Most tests reach MainActivity through startApp, which
 * follows the splash exactly as a normal launch does; setUp marks the app as already opened so the
 * splash skips the guide. The server's version fields, set before a screen checks them, decide
 * whether an update is offered. Raising versionCode after an offer makes the offered download
 * fail. Outcomes are read from started intents and services, preferences, toasts and Robolectric's
 * dialog shadows.
 */
package com.cytelio.app.android.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.cytelio.app.android.R;
import com.cytelio.app.android.net.NetConstValue;
import com.cytelio.app.android.service.FloatWindowService;
import com.cytelio.app.android.utils.CommonUtil;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.Host;
import standin.StandinServer;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	private StandinServer server;
	/**
	 * Kept for the shadow lookups on started activities and services and for preference reads.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		Host.resetApp();
		server = Host.startServer();
		app = RuntimeEnvironment.getApplication();
		// Not the first start: the splash goes on to MainActivity, as GuideActivity leaves it.
		CommonUtil.setPreferenceBoolean(app, "isFirstOpen", false);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Starts the app at its splash and follows it to MainActivity. */
	private ActivityController<MainActivity> startApp() {
		Host.launch(WelcomeActivity.class);
		Intent main = Host.nextStarted();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// Built from the splash's own intent so MainActivity receives the same extras, then
		// settled so its startup requests complete.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, main).setup();
		Host.settle();
		return c;
	}

	/** Starts the app and opens its More tab. */
	private View moreTab() {
		// Rows of the active tab are searched within tab_content.
		MainActivity main = startApp().get();
		Host.click(main.findViewById(R.id.ll_tab_container), "更多");
		return main.findViewById(R.id.tab_content);
	}

	/**
	 * Clicks the given More row and returns the activity it starts.
	 */
	private Activity openFromMore(int row) throws Exception {
		moreTab().findViewById(row).performClick();
		return Host.next();
	}

	/** A finger tap on a view: down and up at the same place. */
	private static void tap(View v) {
		// Sends a down and an up at the same point 50 ms apart and then settles, so whatever the
		// switch does on the touch has run before the caller asserts.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		Host.settle();
	}

	/** The download's progress, shown after the given dialog (by a thread of its own), has closed. */
	private static boolean progressClosed(Dialog before) {
		// True only when a dialog newer than the given one was shown, which is the progress, and
		// it is no longer showing.
		Host.settle();
		Dialog d = ShadowDialog.getLatestDialog();
		return d != before && !d.isShowing();
	}

	private static String text(Activity a) {
		return Host.texts(a.getWindow().getDecorView());
	}

	/**
	 * The help, safety and about rows each open Html5DetailActivity with the H5 host plus a page
	 * path and a get method; only the help page is loaded. The phone row dials the site phone from
	 * server state.
	 */
	@Test
	public void moreTabOpensItsPagesDialerSettingsAndUpdate() throws Exception {
		View more = moreTab();
		int[] rows = { R.id.rl_more_bzzx, R.id.rl_more_aqbz, R.id.rl_more_gywm };
		String[] pages = { "/wsite/bangzhuzhongxin.html", "/wsite/anquanbaozhang.html", "/wsite/guanyuwom.html" };
		for (int i = 0; i < rows.length; i++) {
			more.findViewById(rows[i]).performClick();
			Intent web = Host.nextStarted();
			assertEquals(Html5DetailActivity.class.getName(), web.getComponent().getClassName());
			assertEquals(NetConstValue.HOST_H5_URL + pages[i], web.getStringExtra("url"));
			assertEquals("get", web.getStringExtra("method"));
			if (i == 0) {
				Activity help = Host.launch(Html5DetailActivity.class, web);
				assertTrue(Host.openPage((WebView) help.findViewById(R.id.wv_html5)).contains("常见问题"));
			}
		}

		more.findViewById(R.id.rl_more_kfdh).performClick();
		Intent dial = Host.nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + server.state.sitePhone, dial.getDataString());

		more.findViewById(R.id.rl_more_grsz).performClick();
		assertEquals(SettingActivity.class, Host.next().getClass());
		more.findViewById(R.id.rl_more_jcsj).performClick();
		assertEquals(UpdateActivity.class, Host.next().getClass());
	}

	/**
	 * The switch takes effect at once and is stored. A later start applies the stored value again,
	 * and the second tap turns push back on. Each preference read uses the opposite default, so
	 * the assertion cannot pass on a missing key.
	 */
	@Test
	public void pushSwitchIsKeptAndAppliedAtTheNextStart() throws Exception {
		Activity setting = openFromMore(R.id.rl_more_grsz);
		tap(setting.findViewById(R.id.swit_push));
		assertFalse(PushAgent.getInstance(app).isEnabled());
		assertFalse(CommonUtil.getPreferenceBoolean(app, "push_is_open", true));

		startApp();
		assertFalse(PushAgent.getInstance(app).isEnabled());

		tap(setting.findViewById(R.id.swit_push));
		assertTrue(PushAgent.getInstance(app).isEnabled());
		assertTrue(CommonUtil.getPreferenceBoolean(app, "push_is_open", false));
	}

	/**
	 * Opening settings leaves one queued start of FloatWindowService. Turning the switch off stops
	 * the service and stores false, after which a new start of the app starts no service; turning
	 * it on starts it again.
	 */
	@Test
	public void floatSwitchStopsAndStartsTheWindow() throws Exception {
		Activity setting = openFromMore(R.id.rl_more_grsz);
		assertEquals(FloatWindowService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		tap(setting.findViewById(R.id.swit_float));
		assertEquals(FloatWindowService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertFalse(CommonUtil.getPreferenceBoolean(app, "float_is_open", true));
		startApp();
		assertNull(shadowOf(app).getNextStartedService());

		tap(setting.findViewById(R.id.swit_float));
		assertEquals(FloatWindowService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(CommonUtil.getPreferenceBoolean(app, "float_is_open", false));
	}

	@Test
	public void floatWindowCallsAndOpensTheShareList() throws Exception {
		ActivityController<MainActivity> main = startApp();
		Intent started = shadowOf(app).getNextStartedService();
		// The service is built from the intent the app queued, and its window is the last view it
		// added to the window manager.
		FloatWindowService service = Robolectric.buildService(FloatWindowService.class, started).create().get();
		WindowManager wm = (WindowManager) service.getSystemService(android.content.Context.WINDOW_SERVICE);
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
		View window = views.get(views.size() - 1);
		View call = window.findViewById(R.id.iv_float_win_call);
		View share = window.findViewById(R.id.iv_float_win_share);
		assertEquals(View.GONE, call.getVisibility());

		// The call button stays hidden until the control button is clicked.
		window.findViewById(R.id.btn_float_control).performClick();
		assertEquals(View.VISIBLE, share.getVisibility());
		call.performClick();
		Intent dial = Host.nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + server.state.sitePhone, dial.getDataString());

		window.findViewById(R.id.btn_float_control).performClick();
		share.performClick();
		Intent toMain = Host.nextStarted();
		assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
		// The share button's intent is delivered to the running MainActivity as a new intent,
		// which then opens RecommendFriendActivity.
		main.newIntent(toMain);
		Activity friends = Host.next();
		assertEquals(RecommendFriendActivity.class, friends.getClass());
		assertTrue(text(friends).contains("邀请好友注册，双方各得20元红包"));
	}

	/**
	 * The same settings screen checks login on each click: before logIn both rows lead to
	 * RegistLoginActivity, after it to the card and safety screens.
	 */
	@Test
	public void cardAndSafetyRowsAskForLoginFirst() throws Exception {
		Activity setting = openFromMore(R.id.rl_more_grsz);
		setting.findViewById(R.id.rl_card_info).performClick();
		assertEquals(RegistLoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		setting.findViewById(R.id.rl_safe).performClick();
		assertEquals(RegistLoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());

		Host.logIn(server, "13800000001");
		setting.findViewById(R.id.rl_card_info).performClick();
		assertEquals(CardInfoActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		setting.findViewById(R.id.rl_safe).performClick();
		assertEquals(SafeInfoActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	/**
	 * Clicking the second share opens its page under the server's H5 root.
	 */
	@Test
	public void recommendFriendsListsTheSharesAndOpensOne() throws Exception {
		Activity friends = openFromMore(R.id.rl_more_hytj);
		ListView list = (ListView) friends.findViewById(R.id.lv_share);
		assertTrue(text(friends).contains("分享活期理财，好友首投得返现"));

		shadowOf(list).performItemClick(1);
		Activity page = Host.next();
		assertEquals(Html5DetailActivity.class, page.getClass());
		assertTrue(page.getIntent().getStringExtra("url").startsWith(server.h5Root() + "/wsite/share-current.html"));
		assertTrue(Host.openPage((WebView) page.findViewById(R.id.wv_html5)).contains("分享活期理财"));
	}

	/**
	 * At version 1.0 the update button is disabled. Raising the server's version makes a fresh
	 * screen show the new name and description and enable the button, and clicking it starts an
	 * installer intent for the downloaded file, which must match the served package byte for byte.
	 */
	@Test
	public void updateScreenOffersOnlyANewerVersionAndInstallsItsDownload() throws Exception {
		View more = moreTab();
		more.findViewById(R.id.rl_more_jcsj).performClick();
		Activity update = Host.next();
		assertTrue(text(update).contains("当前版本：1.0"));
		assertFalse(update.findViewById(R.id.btn_update).isEnabled());

		server.state.version.versionCode = 2;
		server.state.version.versionName = "1.1";
		more.findViewById(R.id.rl_more_jcsj).performClick();
		update = Host.next();
		String shown = text(update);
		assertTrue(shown, shown.contains("最新版本：1.1"));
		assertTrue(shown, shown.contains(server.state.version.versionDesc));
		assertTrue(update.findViewById(R.id.btn_update).isEnabled());

		update.findViewById(R.id.btn_update).performClick();
		Intent install = Host.nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		byte[] served;
		try (InputStream in = new URL(server.root() + "/apk/cytelio-2.apk").openStream()) {
			served = in.readAllBytes();
		}
		assertArrayEquals(served, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	/**
	 * A forced update whose downloaded package fails the check shows the failure toast and
	 * finishes the splash without starting anything. An optional one shows the same toast and the
	 * check-failed toast, and the splash then continues to MainActivity.
	 */
	@Test
	public void launchPromptDownloadFailsTheSignatureCheck() throws Exception {
		// A forced update that cannot be installed closes the splash (102).
		server.state.version.versionCode = 2;
		server.state.version.isOptional = "1";
		WelcomeActivity splash = Host.launch(WelcomeActivity.class);
		Host.click(Host.dialog().getWindow().getDecorView(), "马上升级");
		assertTrue(Host.waitFor(splash::isFinishing));
		assertTrue(ShadowToast.showedToast("下载安装包失败，请稍后重试！"));
		assertNull(shadowOf(app).getNextStartedActivity());

		// An optional one: the failure message, then the splash's answer to 103 goes on; no installer.
		ShadowToast.reset();
		server.state.version.isOptional = "0";
		Host.launch(WelcomeActivity.class);
		Host.click(Host.dialog().getWindow().getDecorView(), "马上升级");
		assertTrue(Host.waitFor(() -> ShadowToast.showedToast("检查新版本失败！")));
		assertTrue(ShadowToast.showedToast("下载安装包失败，请稍后重试！"));
		assertEquals(MainActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	/**
	 * The prompt offers version 2, but the server moves to 3 before it is accepted, so the
	 * download fails with a network error toast, the progress closes and the splash continues.
	 */
	@Test
	public void downloadErrorsCloseTheProgressAndSayTheNetworkFailed() throws Exception {
		// The package offered at launch is gone by the time the user accepts: the splash goes on.
		server.state.version.versionCode = 2;
		Host.launch(WelcomeActivity.class);
		Dialog prompt = Host.dialog();
		server.state.version.versionCode = 3;
		Host.click(prompt.getWindow().getDecorView(), "马上升级");
		assertTrue(Host.waitFor(() -> "网络异常，请稍后重试！".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(progressClosed(prompt));
		assertEquals(MainActivity.class.getName(), Host.nextStarted().getComponent().getClassName());

		// The same on the update screen: it stays, without its progress.
		ShadowToast.reset();
		Activity update = Host.launch(UpdateActivity.class);
		// The screen has already checked version 3, so moving the server to 4 removes the package
		// it will ask for.
		server.state.version.versionCode = 4;
		// The latest dialog at this point is the one shown while checking, so progressClosed can
		// tell the later progress from it.
		Dialog checking = ShadowDialog.getLatestDialog();
		update.findViewById(R.id.btn_update).performClick();
		assertTrue(Host.waitFor(() -> "网络异常，请稍后重试！".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(progressClosed(checking));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void webPageWithoutAMethodOpensPassesOtherKeysAndKeepsItsBridgeToTheAppsPages() throws Exception {
		Host.logIn(server, "13800000001");
		Intent intent = new Intent(app, Html5DetailActivity.class).putExtra("url", server.h5Root() + "/wsite/bangzhuzhongxin.html");
		Activity page = Host.launch(Html5DetailActivity.class, intent);
		WebView web = (WebView) page.findViewById(R.id.wv_html5);
		assertTrue(Host.openPage(web).contains("常见问题"));
		assertFalse(page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(page.isFinishing());

		// A page of another site reaches no bridge; the app's own page does.
		Object bridge = shadowOf(web).getJavascriptInterface("jsBridge");
		// The bridge checks the page that is loading: after another site's page starts, a result
		// is ignored and the saved name stays; after the loaded page restarts, the name is saved
		// and the page finishes.
		Method accountResult = bridge.getClass().getMethod("accountResult", String.class, String.class, String.class);
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://other.example/", null);
		accountResult.invoke(bridge, "000", "clickOk", "赵六");
		assertEquals("张三", CommonUtil.getPreference(app, "user_info", "realName"));
		assertFalse(page.isFinishing());
		shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
		accountResult.invoke(bridge, "000", "clickOk", "王五");
		assertEquals("王五", CommonUtil.getPreference(app, "user_info", "realName"));
		assertTrue(page.isFinishing());
	}

	@Test
	public void testWebViewOpensWithItsLayoutAndBridge() throws Exception {
		Activity test = Robolectric.buildActivity(TestWebViewActivity.class).setup().get();
		WebView web = (WebView) test.findViewById(R.id.wv_html5);
		assertTrue(web.getSettings().getJavaScriptEnabled());
		Object bridge = shadowOf(web).getJavascriptInterface("jsBridge");
		bridge.getClass().getMethod("accountResult", String.class, String.class).invoke(bridge, "000", "王五");
		assertEquals("王五", CommonUtil.getPreference(app, "user_info", "realName"));
		assertTrue(test.isFinishing());
	}
}
