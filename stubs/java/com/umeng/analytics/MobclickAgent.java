// Stand-in for the umeng analytics SDK's MobclickAgent, which no package registry serves.
// It is a stand-in only: it sends nothing and just records the calls the app makes.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	private static int resumeCount;
	private static int pauseCount;
	private static Context lastContext;

	public static void onResume(Context context) {
		resumeCount++;
		lastContext = context;
	}

	public static void onPause(Context context) {
		pauseCount++;
		lastContext = context;
	}
}
