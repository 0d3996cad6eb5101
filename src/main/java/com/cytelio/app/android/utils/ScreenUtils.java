/*
 * Measures the default display of an activity's window and stores its width and height in pixels
 * in static AppGlobal fields, overwriting any earlier values.
 */
package com.cytelio.app.android.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.cytelio.app.android.helper.AppGlobal;

public class ScreenUtils {

	/** 记录屏幕宽高（像素）到 AppGlobal.screenWidth / screenHeight */
	public static void initScreen(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		AppGlobal.screenWidth = dm.widthPixels;
		AppGlobal.screenHeight = dm.heightPixels;
	}
}
