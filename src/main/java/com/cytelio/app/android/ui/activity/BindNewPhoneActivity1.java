/*
 * Drives a two-step phone rebinding screen, where the step is picked by the "type" intent extra.
 * In step 1 the phone field is fixed to AppGlobal.userMobile. The user requests a verification
 * code and enters it, and on success confirmCheckCode relaunches this activity with type 2 and
 * closes this one. In step 2 the user enters a new number, requests a code for it and submits; a
 * successful rebundMobileNumber triggers a loginOut request, after which the screen finishes. Both
 * steps share the code-request path, whose button is disabled and counted down by timerHandler
 * using reduceLen.
 */
package com.cytelio.app.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.cytelio.app.android.R;
import com.cytelio.app.android.helper.AppGlobal;
import com.cytelio.app.android.log.SystemLog;
import com.cytelio.app.android.net.NetConstValue;
import com.cytelio.app.android.net.NetWorkApi;
import com.cytelio.app.android.net.bean.JsonBeanBase;
import com.cytelio.app.android.net.parser.CommonJsonParser;
import com.cytelio.app.android.sys.SysDialog;
import com.cytelio.app.android.sys.SysProgress;
import com.cytelio.app.android.sys.SysToast;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定新手机 1
 * 
 * @ClassName: BindNewPhoneActivity1
 * 
 */
public class BindNewPhoneActivity1 extends AbstarctBaseActivity {

	private TextView tvTitle;
	private Button mBtnBack;
	/**
	 * Label above the phone field; its text switches to the new-number string in step 2.
	 */
	private TextView tvOldNewPhoneNum;

	/**
	 * Filled and locked in step 1, editable in step 2; read by both the code request and the
	 * submit check.
	 */
	private EditText etPhone;
	private EditText etVerifyCode;

	private Button btnGetVerifyCode;
	private Button btnSubmit;
	private TextView tvPhoneNum;

	/**
	 * 1 修改手机号码， 2 绑定新手机
	 */
	private int type = 1;
	/**
	 * timerStart sets this back to 60 on every successful code send, and timerHandler lowers it by
	 * one each second; a value of 0 or less ends the countdown.
	 */
	private int reduceLen = 60; // 重新获取验证码时间

	/**
	 * Together with mTextWatcherPhone, keeps the submit button's text white only while both the
	 * phone and code fields are non-empty, and color_5ac8f4 otherwise; only the colour changes,
	 * and checkSubmit still validates on click.
	 */
	TextWatcher mTextWatcherCode = new TextWatcher() {
		private CharSequence temp;// 监听前的文本

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// onTextChanged runs before afterTextChanged, so temp already holds this field's
			// current text when afterTextChanged reads it.
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (temp.length() > 0) {
				if (!TextUtils.isEmpty(etPhone.getText().toString())) {
					btnSubmit.setTextColor(getResources().getColor(
							R.color.white));
				} else {
					btnSubmit.setTextColor(getResources().getColor(
							R.color.color_5ac8f4));
				}
			} else {
				btnSubmit.setTextColor(getResources()
						.getColor(R.color.color_5ac8f4));
			}
		}
	};

	/**
	 * Mirror of mTextWatcherCode with the roles swapped: this field's own text is checked through
	 * temp, and the other field is read directly from etVerifyCode.
	 */
	TextWatcher mTextWatcherPhone = new TextWatcher() {
		private CharSequence temp;// 监听前的文本

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (temp.length() > 0) {
				if (!TextUtils.isEmpty(etVerifyCode.getText().toString())) {
					btnSubmit.setTextColor(getResources().getColor(
							R.color.white));
				} else {
					btnSubmit.setTextColor(getResources().getColor(
							R.color.color_5ac8f4));
				}
			} else {
				btnSubmit.setTextColor(getResources()
						.getColor(R.color.color_5ac8f4));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra falls back to step 1; checkSubmit acts only on 1 or 2.
		type = getIntent().getIntExtra("type", 1);
		setContentView(R.layout.activity_bind_new_phone1);

		tvTitle = (TextView) findViewById(R.id.tv_headerback_title);
		tvTitle.setText(R.string.input_verify_code);
		mBtnBack = (Button) findViewById(R.id.btn_header_back);
		mBtnBack.setOnClickListener(click);

		tvOldNewPhoneNum = (TextView) findViewById(R.id.tv_old_new_phone_num);
		etPhone = (EditText) findViewById(R.id.et_input_phone);
		etVerifyCode = (EditText) findViewById(R.id.et_input_verify_code);

		// In step 1 the user can only verify the number already on record, so the field is filled
		// from AppGlobal.userMobile and locked. The text is set before the watchers are added, so
		// it does not recolour the submit button.
		if (type == 1) {
			etPhone.setText(AppGlobal.userMobile);
			etPhone.setEnabled(false);
		}

		etPhone.addTextChangedListener(mTextWatcherPhone);
		etVerifyCode.addTextChangedListener(mTextWatcherCode);

		btnGetVerifyCode = (Button) findViewById(R.id.btn_get_verify_code);
		btnGetVerifyCode.setOnClickListener(click);

		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(click);

		tvPhoneNum = (TextView) findViewById(R.id.tv_old_new_phone_num);

		// Step 2 relabels the header, the field label and the submit button; step 1 keeps the
		// layout's labels plus the title set above.
		if (type == 2) {
			tvOldNewPhoneNum.setText(R.string.new_phone_num);
			tvTitle.setText(R.string.new_phone_num);
			btnSubmit.setText(R.string.btn_finish);
		}
	}

	/**
	 * One listener serves the back, get-code and submit buttons and picks the action by view id.
	 */
	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_get_verify_code:
				getVerifyCode();
				break;
			case R.id.btn_submit:
				checkSubmit();
				break;
			case R.id.btn_header_back:
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 倒计时handler 100 timer 200 end
	 */
	private Handler timerHandler = new Handler() {
		// Message 100 is one countdown tick, posted again every 1000 ms while reduceLen stays
		// positive; message 200 forces the end.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// Trace: timerStart sets 60, the first tick one second later shows 59, and after
				// 60 ticks reduceLen reaches 0 and the button is re-enabled with the regain text.
				reduceLen--;
				if (reduceLen > 0) {
					timerHandler.sendEmptyMessageDelayed(100, 1000);
					btnGetVerifyCode.setText(reduceLen + "秒重新获取验证码");
				} else {
					btnGetVerifyCode.setEnabled(true);
					btnGetVerifyCode
							.setText(getResString(R.string.regain_verification_code));
				}
				break;
			// Zeroing reduceLen also stops any tick still queued: that tick lowers it to -1, fails
			// the positive check and does not post again.
			case 200:
				reduceLen = 0;
				btnGetVerifyCode.setEnabled(true);
				btnGetVerifyCode
						.setText(getResString(R.string.regain_verification_code));
				break;

			}
		};
	};

	/**
	 * 获取验证码
	 * 
	 */
	private void getVerifyCode() {
		// Only emptiness and an exact length of 11 characters are checked here; the number's
		// content is left to the server. Both failures show the same dialog.
		String phone = etPhone.getText().toString();
		if (phone == null || "".equals(phone)) {
			SysDialog.show(mContext, null, "请检查手机号！",
					getResString(R.string.btn_ok), null, true,
					publicDialogHandler);
		} else {
			if (phone.length() != 11) {
				SysDialog.show(mContext, null, "请检查手机号！",
						getResString(R.string.btn_ok), null, true,
						publicDialogHandler);
			} else {
				// 获取验证码
				getVerificationCode(phone, true);
			}
		}
	}

	/**
	 * 获取验证码网络请求
	 * 
	 * @param phoneNum
	 *            手机号
	 * @param showSuccessToast
	 *            发送成功后是否弹出提示
	 */
	private void getVerificationCode(String phoneNum,
			final boolean showSuccessToast) {
		// Returns before the button is disabled, so an empty number leaves the UI untouched.
		if (TextUtils.isEmpty(phoneNum)) {
			return;
		}

		// The button stays disabled after a successful send until the countdown reaches 0. It is
		// re-enabled straight away only when the server's answer is not a success or the
		// request fails.
		btnGetVerifyCode.setEnabled(false);
		SysProgress.show(mContext,
				getResources().getString(R.string.progress_loading));

		Map<String, String> params = new HashMap<String, String>();
		params.put("mobNum", phoneNum);
		// In step 2 the request carries type "1" besides mobNum; step 1 sends mobNum alone.
		if (type == 2) {
			params.put("type", "1");
		}

		NetWorkApi netWorkApi = new NetWorkApi();
		netWorkApi.doReqHttpGet("/service/getCheckCode", params,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						SysProgress.close();

						CommonJsonParser commonJsonParser = new CommonJsonParser();
						JsonBeanBase mJsonBean = commonJsonParser.parse(
								response, JsonBeanBase.class);

						// Only a parsed response whose result code equals NET_CODE_SUCCESS starts
						// the countdown, and the button then stays disabled until the timer
						// re-enables it.
						if (mJsonBean != null
								&& mJsonBean.getResult_code().equals(NetConstValue.NET_CODE_SUCCESS)) {
							timerStart();
							if (showSuccessToast) {
								SysDialog.show(mContext, null, "验证码已发送，请注意查收！",
										getResString(R.string.btn_ok), null,
										true, publicDialogHandler);
							}
						} else {
							// A parsed non-success answer shows a dialog and an unparseable one
							// (null bean) shows a toast; either way the button becomes usable
							// again at once.
							if (mJsonBean != null) {
								SysDialog.show(mContext, null,
										"网络故障，请重试！",
										getResString(R.string.btn_ok), null,
										true, publicDialogHandler);
								btnGetVerifyCode.setEnabled(true);
							} else {
								btnGetVerifyCode.setEnabled(true);
								SysToast.showToast(mContext, R.string.net_server_error);
							}
						}

					}
				}, new ErrorListener() {
					// Transport failure: the progress is closed and the button re-enabled without
					// starting the timer.
					@Override
					public void onErrorResponse(VolleyError error) {
						btnGetVerifyCode.setEnabled(true);
						SysProgress.close();
						SysToast.showToast(mContext, R.string.net_server_error);
						SystemLog.error("BindNewPhoneActivity1",
								"errorListener", error.getMessage());
					}
				}

		);
	}

	/**
	 * 开启计时器
	 */
	private void timerStart() {
		reduceLen = 60;
		// The first tick fires after one second, so the button keeps its current text until then.
		timerHandler.sendEmptyMessageDelayed(100, 1000);
	}

	/**
	 * 校验提交信息
	 * 
	 */
	private void checkSubmit() {

		// Checks run in order, phone then code; the first failure shows its dialog and stops, and
		// only when both pass is the request chosen by type.
		String phone = etPhone.getText().toString();
		if (phone == null || "".equals(phone)) {
			SysDialog.show(mContext, null, "请检查手机号！",
					getResString(R.string.btn_ok), null, true,
					publicDialogHandler);
		} else {

			if (phone.length() != 11) {
				SysDialog.show(mContext, null, "请检查手机号！",
						getResString(R.string.btn_ok), null, true,
						publicDialogHandler);
			} else {
				String code = etVerifyCode.getText().toString();
				if (code == null || "".equals(code)) {
					SysDialog.show(mContext, null, "验证码有误，请检查！",
							getResString(R.string.btn_ok), null, true,
							publicDialogHandler);
				} else {
					// A type other than 1 or 2 matches no case, so submit then does nothing.
					switch (type) {
					case 1:
						// 绑定手机验证码校验
						confirmCheckcode(phone, code);
						break;
					case 2:
						// 重新绑定手机
						bindMobielNum(phone, code);
						break;
					}
				}
			}
		}
	}

	/**
	 * 绑定手机 验证码校验
	 */
	private void confirmCheckcode(String phoneNum, String checkCode) {
		// The phoneNum argument only guards against an empty field; the request itself sends
		// AppGlobal.userMobile, which in step 1 is also what the locked field holds.
		if (TextUtils.isEmpty(phoneNum)) {
			return;
		}

		SysProgress.show(mContext,
				getResources().getString(R.string.progress_loading));

		Map<String, String> params = new HashMap<String, String>();

		params.put("mobNum", AppGlobal.userMobile);
		params.put("checkCode", checkCode);

		NetWorkApi netWorkApi = new NetWorkApi();
		netWorkApi.doReqHttpGet("/wdbservice/confirmCheckCode", params,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						SysProgress.close();

						CommonJsonParser commonJsonParser = new CommonJsonParser();
						JsonBeanBase mJsonBean = commonJsonParser.parse(
								response, JsonBeanBase.class);

						// On success this instance is replaced by a new one in step 2, which skips
						// the step-1 prefill; finishing this one sends the 200 stop message from
						// onDestroy.
						if (mJsonBean != null
								&& mJsonBean.getResult_code().equals(NetConstValue.NET_CODE_SUCCESS)) {

							Intent intent = new Intent(mContext,
									BindNewPhoneActivity1.class);
							intent.putExtra("type", 2);
							startActivity(intent);
							finish();
						} else {
							// A null bean only closes the progress, with no message shown.
							if (mJsonBean != null) {
								SysDialog.show(mContext, null, "验证码有误，请检查！",
										getResString(R.string.btn_ok), null,
										true, publicDialogHandler);
							}
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						SysProgress.close();
						SysDialog.show(mContext, null, getResString(R.string.net_server_error),
								getResString(R.string.btn_ok), null, true,
								publicDialogHandler);
						SystemLog.error("BindNewPhoneActivity1",
								"errorListener", error.getMessage());
					}
				}

		);
	}

	/**
	 * 重新绑定手机 1.提交验证码 2.新手机号
	 */
	private void bindMobielNum(String phoneNum, String checkCode) {
		if (TextUtils.isEmpty(phoneNum)) {
			return;
		}

		SysProgress.show(mContext,
				getResources().getString(R.string.progress_loading));

		Map<String, String> params = new HashMap<String, String>();
		// The new number goes as mobNum and the stored one as oldMobNum, along with the code the
		// user typed.
		params.put("mobNum", phoneNum);
		params.put("oldMobNum", AppGlobal.userMobile);
		params.put("checkCode", checkCode);

		NetWorkApi netWorkApi = new NetWorkApi();
		netWorkApi.doReqHttpGet("/wdbservice/rebundMobileNumber", params,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						SysProgress.close();

						CommonJsonParser commonJsonParser = new CommonJsonParser();
						JsonBeanBase mJsonBean = commonJsonParser.parse(
								response, JsonBeanBase.class);

						if (mJsonBean != null
								&& mJsonBean.getResult_code().equals(NetConstValue.NET_CODE_SUCCESS)) {

							// A successful rebind is followed by a logout; the screen is closed
							// inside logout's callbacks, not here.
							logout();
						} else {
							if (mJsonBean != null) {
								// Two result codes get their own dialogs; any other failure code
								// is passed with its description to AppGlobal.checkResultCode.
								if (mJsonBean.getResult_code().equals(NetConstValue.NET_CODE_VERIFY_CODE_ERR)) {
									SysDialog.show(mContext, null,
											"验证码有误，请检查！",
											getResString(R.string.btn_ok),
											null, true, publicDialogHandler);
								} else if (mJsonBean.getResult_code().equals(
										NetConstValue.NET_CODE_PHONE_NOT_EXIST)) {
									SysDialog.show(mContext, null, "请检查手机号！",
											getResString(R.string.btn_ok),
											null, true, publicDialogHandler);
								} else {
									AppGlobal
											.checkResultCode(
													mContext,
													mJsonBean.getResult_code(),
													mJsonBean.getResult_desc());
								}
							}
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						SysProgress.close();
						SysToast.showToast(mContext, R.string.net_server_error);
						SystemLog.error("BindNewPhoneActivity1",
								"errorListener", error.getMessage());
					}
				}

		);
	}

	/**
	 * 退出登录
	 */
	private void logout() {
		// No progress dialog is shown for this request. Both callbacks end by finishing the
		// activity, so the screen closes whether or not the server accepts the logout.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", AppGlobal.userId);

		NetWorkApi netWorkApi = new NetWorkApi();
		netWorkApi.doReqHttpGet("/wdbservice/loginOut", params,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						CommonJsonParser commonJsonParser = new CommonJsonParser();
						JsonBeanBase mJsonBean = commonJsonParser.parse(
								response, JsonBeanBase.class);

						// clearUserInfo runs only on success; a parsed failure goes to
						// AppGlobal.checkResultCode, and an unparseable answer is passed over
						// before finishing.
						if (mJsonBean != null
								&& mJsonBean.getResult_code().equals(NetConstValue.NET_CODE_SUCCESS)) {
							clearUserInfo();
						} else if (mJsonBean != null) {
							AppGlobal.checkResultCode(mContext,
									mJsonBean.getResult_code(),
									mJsonBean.getResult_desc());
						}

						finish();
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						SysToast.showToast(mContext, R.string.net_server_error);
						SystemLog.error("BindNewPhoneActivity1",
								"errorListener", error.getMessage());
						finish();
					}
				}

		);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sending 200 on destroy stops a running countdown, as traced in the handler.
		if (timerHandler != null) {
			timerHandler.sendEmptyMessage(200);
		}
	}
}
