/*
 * Routes app logging to Android's Log under one fixed tag; debug calls print only while the static
 * isDebug flag is true, error calls always print, and the three-argument forms prefix
 * "Class.method :".
 */
package com.cytelio.app.android.log;

import android.util.Log;

public class SystemLog {
	private static final String LOG_TAG = "cytelio";
	private static boolean isDebug = false;

	public static void debug(String msg) {
		if (isDebug) {
			Log.d(LOG_TAG, msg);
		}
	}

	public static void debug(String className, String methodName, String msg) {
		if (isDebug) {
			Log.d(LOG_TAG, className + "." + methodName + " :" + msg);
		}
	}

	public static void error(String msg) {
		Log.e(LOG_TAG, msg);
	}

	public static void error(String className, String methodName, String msg) {
		Log.e(LOG_TAG, className + "." + methodName + " :" + msg);
	}
}
