/*
 * Shows a short toast from either a string resource or literal text, using the application context
 * when the caller passes null. Any failure is printed and swallowed.
 */
package com.cytelio.app.android.sys;

import android.content.Context;
import android.widget.Toast;

import com.cytelio.app.android.WDBApplication;

/**
 * 系统Toast
 */
public class SysToast {
	/**
	 * 显示Toast提示
	 * 
	 * @param ctx
	 *            Context
	 * @param rid
	 *            resId属性，位于R.string里面
	 */
	public static void showToast(Context ctx, int rid) {
		try {
			if (ctx == null) {
				ctx = WDBApplication.getApplication().getAppContext();
			}

			// An unknown resource id throws here, and the catch below swallows it, so no toast
			// appears.
			Toast.makeText(ctx, ctx.getResources().getString(rid),
					Toast.LENGTH_SHORT).show();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 显示Toast提示
	 * 
	 * @param ctx
	 *            Context
	 * @param txt
	 *            提示内容
	 */
	public static void showToast(Context ctx, String txt) {
		try {
			if (ctx == null) {
				ctx = WDBApplication.getApplication().getAppContext();
			}

			// Null text is shown as an empty toast rather than failing.
			Toast.makeText(ctx, (txt == null) ? "" : txt, Toast.LENGTH_SHORT)
					.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
