/*
 * Settings screen: two slide switches turn push delivery and the floating-window service on or off
 * and save each choice as a boolean preference. Two rows open the card or security details when
 * checkLogin() passes, and the register/login screen when it does not. onCreate reads the stored
 * flags to set each switch's starting position before attaching its listener, and a flag that was
 * never written counts as on. The header back button and both rows share one click listener that
 * dispatches on the view id.
 */
package com.cytelio.app.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.cytelio.app.android.R;
import com.cytelio.app.android.service.FloatWindowService;
import com.cytelio.app.android.utils.CommonUtil;
import com.cytelio.app.android.view.SlideSwitch;

// 设置界面
public class SettingActivity extends AbstarctBaseActivity {
	private Button mBtnBack;
	private TextView tvTitle;

	private SlideSwitch switchPush; // 推送开关
	private SlideSwitch switchFloat; // 浮窗开关

	private RelativeLayout rlCardInfo; // 卡信息
	private RelativeLayout rlSafeInfo; // 安全信息

	/**
	 * Shared by the back button and both info rows; any other id falls to default and does
	 * nothing.
	 */
	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent it;
			switch (v.getId()) {
			case R.id.rl_card_info:
				// When not logged in, the user goes to RegistLoginActivity instead of the card
				// screen; the security row below follows the same rule.
				if (checkLogin()) {
					it = new Intent(mContext, CardInfoActivity.class);
					startActivity(it);
				} else {
					it = new Intent(mContext, RegistLoginActivity.class);
					startActivity(it);

				}
				break;
			case R.id.rl_safe:
				if (checkLogin()) {
					it = new Intent(mContext, SafeInfoActivity.class);
					startActivity(it);
				} else {
					it = new Intent(mContext, RegistLoginActivity.class);
					startActivity(it);

				}
				break;
			case R.id.btn_header_back:
				finish();
				break;

			default:
				break;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		tvTitle = (TextView) findViewById(R.id.tv_headerback_title);
		tvTitle.setText(R.string.setting);
		mBtnBack = (Button) findViewById(R.id.btn_header_back);
		mBtnBack.setOnClickListener(click);

		// 推送服务开关
		boolean openPush = CommonUtil.getPreferenceBoolean(mContext,
				"push_is_open", true);
		switchPush = (SlideSwitch) findViewById(R.id.swit_push);
		switchPush.setState(openPush);
		// open() and close() each change the push agent first and then save push_is_open, so the
		// preference matches the last toggle.
		switchPush.setSlideListener(new SlideSwitch.SlideListener() {
			@Override
			public void open() {
				PushAgent mPushAgent = PushAgent.getInstance(mContext);
				mPushAgent.enable();
				CommonUtil.setPreferenceBoolean(mContext, "push_is_open", true);
			}

			@Override
			public void close() {
				PushAgent mPushAgent = PushAgent.getInstance(mContext);
				mPushAgent.disable();
				CommonUtil
						.setPreferenceBoolean(mContext, "push_is_open", false);
			}
		});

		// 浮窗服务开关
		boolean openFloat = CommonUtil.getPreferenceBoolean(mContext,
				"float_is_open", true);
		switchFloat = (SlideSwitch) findViewById(R.id.swit_float);
		switchFloat.setState(openFloat);
		switchFloat.setSlideListener(new SlideSwitch.SlideListener() {

			@Override
			public void open() {
				Intent intent = new Intent(mContext,
						FloatWindowService.class);
				// Starting the service and saving true keeps float_is_open in step with the
				// service; close() mirrors this with stopService and false.
				startService(intent);

				CommonUtil.setPreferenceBoolean(mContext, "float_is_open",
						true);

			}

			@Override
			public void close() {
				Intent intent = new Intent(mContext,
						FloatWindowService.class);
				stopService(intent);

				CommonUtil.setPreferenceBoolean(mContext, "float_is_open",
						false);

			}
		});

		rlCardInfo = (RelativeLayout) findViewById(R.id.rl_card_info);
		rlSafeInfo = (RelativeLayout) findViewById(R.id.rl_safe);
		// The rows get the same listener as the back button; the listener tells the three apart by
		// R.id.
		rlCardInfo.setOnClickListener(click);
		rlSafeInfo.setOnClickListener(click);

	}
}
