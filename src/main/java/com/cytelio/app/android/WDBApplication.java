/*
 * Keeps a static reference to the running application instance, set in onCreate, and initialises
 * the networking helper there before the empty push setup runs.
 */
package com.cytelio.app.android;

import android.app.Application;
import android.content.Context;

import com.cytelio.app.android.net.VolleyHelper;

public class WDBApplication extends Application {
	private static WDBApplication mApplication;

	@Override
	public void onCreate() {
		super.onCreate();
		mApplication = this;
		this.init();
		this.initPush();
	}

	public static WDBApplication getApplication() {
		return mApplication;
	}

	public Context getAppContext() {
		return mApplication.getApplicationContext();
	}

	private void init() {
		// Volley 联网框架
		VolleyHelper.init(this);
	}

	private void initPush() {
	}
}
