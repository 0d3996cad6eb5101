// Stand-in for the umeng push SDK's PushAgent, which no package registry serves.
// It is a stand-in only: there is no push service; it keeps the enabled state in memory.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
	private static PushAgent mInstance;

	private boolean enabled;
	private int appStartCount;

	private PushAgent() {
	}

	/** One instance per process. The context is not used (callers may pass null). */
	public static synchronized PushAgent getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new PushAgent();
		}
		return mInstance;
	}

	public void onAppStart() {
		appStartCount++;
	}

	public void enable() {
		enabled = true;
	}

	public void disable() {
		enabled = false;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
