package com.cytelio.app.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.cytelio.app.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;
import standin.StandinServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private StandinServer server;

	@Before
	public void setUp() throws Exception {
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

		guide.findViewById(R.id.btn_skip).performClick();
		assertEquals(MainActivity.class, Host.next().getClass());

		Host.launch(WelcomeActivity.class);
		assertEquals(MainActivity.class, Host.next().getClass());
	}

	@Test
	public void versionCheckGoesOnWhenCurrentAndPromptsWhenNewer() throws Exception {
		Host.launch(WelcomeActivity.class);
		assertEquals(GuideActivity.class, Host.next().getClass());

		server.state.version.versionCode = 2;
		Host.launch(WelcomeActivity.class);
		Dialog prompt = Host.dialog();
		assertTrue(Host.texts(prompt.getWindow().getDecorView()).contains("马上升级"));
		Host.click(prompt.getWindow().getDecorView(), "稍后升级");
		assertEquals(GuideActivity.class, Host.next().getClass());
	}
}
