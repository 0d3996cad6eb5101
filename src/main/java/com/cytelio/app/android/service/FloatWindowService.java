package com.cytelio.app.android.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.cytelio.app.android.R;
import com.cytelio.app.android.helper.AppGlobal;
import com.cytelio.app.android.log.SystemLog;
import com.cytelio.app.android.ui.activity.MainActivity;
import com.cytelio.app.android.utils.DisplayUtil;

/**
 * 悬浮窗. Started by MainActivity.onCreate and the SettingActivity switch when the
 * "float_is_open" preference is set, stopped by MainActivity.onDestroy and the switch.
 * <p>
 * Shows float_window_small through the WindowManager. btn_float_control shows or hides the two
 * buttons: iv_float_win_call opens the dialer with AppGlobal.sitePhone, iv_float_win_share brings
 * MainActivity up with the extra "openshare", which its onNewIntent turns into the share screen.
 */
public class FloatWindowService extends Service {
	private WindowManager mWindowManager;
	private View mFloatView;
	private View ivCall, ivShare;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		mFloatView = LayoutInflater.from(this).inflate(R.layout.float_window_small, null);

		ivCall = mFloatView.findViewById(R.id.iv_float_win_call);
		ivShare = mFloatView.findViewById(R.id.iv_float_win_share);
		mFloatView.findViewById(R.id.btn_float_control).setOnClickListener(click);
		ivCall.setOnClickListener(click);
		ivShare.setOnClickListener(click);
		setMenuShown(false);

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			params.type = WindowManager.LayoutParams.TYPE_PHONE;
		}
		params.format = PixelFormat.RGBA_8888;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.gravity = Gravity.LEFT | Gravity.BOTTOM;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.x = DisplayUtil.dip2px(this, 10f);
		params.y = DisplayUtil.dip2px(this, 80f);

		try {
			mWindowManager.addView(mFloatView, params);
		} catch (RuntimeException e) {
			// No overlay permission: the window cannot be shown.
			SystemLog.error("FloatWindowService", "onCreate", "addView: " + e.getMessage());
			mFloatView = null;
			stopSelf();
		}
	}

	private void setMenuShown(boolean shown) {
		int visibility = shown ? View.VISIBLE : View.GONE;
		ivCall.setVisibility(visibility);
		ivShare.setVisibility(visibility);
	}

	private View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_float_control:
				setMenuShown(ivCall.getVisibility() != View.VISIBLE);
				break;
			case R.id.iv_float_win_call:
				setMenuShown(false);
				Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + AppGlobal.sitePhone));
				call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(call);
				break;
			case R.id.iv_float_win_share:
				setMenuShown(false);
				// SINGLE_TOP and CLEAR_TOP make the running MainActivity receive the intent in
				// onNewIntent, where "openshare" is read.
				Intent share = new Intent(FloatWindowService.this, MainActivity.class);
				share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				share.putExtra("openshare", true);
				startActivity(share);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mFloatView != null) {
			mWindowManager.removeView(mFloatView);
			mFloatView = null;
		}
	}
}
