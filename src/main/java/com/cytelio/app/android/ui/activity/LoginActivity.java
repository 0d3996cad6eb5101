/*
 * Shows a login screen for a phone number that arrives as an intent extra, checks the typed phone
 * and password against local rules, and posts them to the login endpoint. A successful reply
 * stores the returned user fields in preferences and in AppGlobal, then sets result 0 and either
 * finishes or, when opened from the guide, starts MainActivity. The back button and back press set
 * result 1. If the forgot-password screen returns RESULT_OK, this screen finishes with result 0,
 * as after a login.
 */
package com.cytelio.app.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cytelio.app.android.R;
import com.cytelio.app.android.helper.AppGlobal;
import com.cytelio.app.android.log.SystemLog;
import com.cytelio.app.android.net.NetConstValue;
import com.cytelio.app.android.net.NetWorkApi;
import com.cytelio.app.android.net.bean.LoginBean;
import com.cytelio.app.android.net.parser.CommonJsonParser;
import com.cytelio.app.android.sys.SysDialog;
import com.cytelio.app.android.sys.SysProgress;
import com.cytelio.app.android.sys.SysToast;
import com.cytelio.app.android.utils.Base64Coder;
import com.cytelio.app.android.utils.CommonUtil;

import java.util.HashMap;

public class LoginActivity extends AbstarctBaseActivity {
	private TextView tvTitle;
	private Button mBtnBack;
	private TextView tvForgetPwd;
	private TextView etPhoneNum;
	private EditText etPwd;
	private Button mBtnLogin;
	private String phoneNum = null;
	/**
	 * Read from the intent. When true, a successful login or a back press writes isFirstOpen as
	 * false, and a successful login also starts MainActivity instead of only finishing.
	 */
	private boolean fromGuide = false;

	/**
	 * Recolours the login button from the password field: white once it holds any text,
	 * color_5ac8f4 when it is empty. onTextChanged runs before afterTextChanged, so temp is set
	 * before it is read.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;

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
				mBtnLogin.setTextColor(getResources().getColor(R.color.white));
			} else {
				mBtnLogin.setTextColor(getResources().getColor(
						R.color.color_5ac8f4));
			}
		}
	};

	/**
	 * One listener serves the back button, the forgot-password link and the login button, chosen
	 * by view id.
	 */
	private View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_header_back:
				// Result 1 tells the caller no login happened, matching onBackPressed.
				LoginActivity.this.setResult(1);
				LoginActivity.this.finish();
				break;
			case R.id.tv_forget_pwd:
				Intent it = new Intent(mContext, ResetPwdActivity.class);
				// The receiving activity must read the key exactly as spelled here, "phoneNmu".
				it.putExtra("phoneNmu", phoneNum);
				it.putExtra("fromLogin", true);
				// Request code 998 is matched in onActivityResult.
				startActivityForResult(it, 998);
				break;

			case R.id.btn_login:
				login();
				break;

			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// phoneNum stays null if the extra is missing. The phone field is then empty, and any
			// typed number fails the equality check in login() with please_input_correct_phone.
			phoneNum = bundle.getString("phoneNum");
			fromGuide = bundle.getBoolean("fromGuide", false);
		}

		tvTitle = (TextView) findViewById(R.id.tv_headerback_title);
		tvTitle.setText(R.string.login);
		mBtnBack = (Button) findViewById(R.id.btn_header_back);
		mBtnBack.setOnClickListener(click);

		tvForgetPwd = (TextView) findViewById(R.id.tv_forget_pwd);
		tvForgetPwd.setOnClickListener(click);

		etPhoneNum = (TextView) findViewById(R.id.et_input_phone);
		etPhoneNum.setText(phoneNum);

		etPwd = (EditText) findViewById(R.id.et_input_pwd);
		etPwd.addTextChangedListener(mTextWatcher);

		mBtnLogin = (Button) findViewById(R.id.btn_login);
		mBtnLogin.setOnClickListener(click);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A finished password reset counts as success, so this screen closes with the same result
		// 0 as a login.
		if (requestCode == 998 && resultCode == RESULT_OK) {
			this.setResult(0);
			this.finish();
		}
	}

	/**
	 * Checks run in this order and stop at the first failure: phone empty, phone not 11
	 * characters, phone different from the intent's number, password empty, password not 6 to 20
	 * ASCII letters or digits. For example, "abc12" has 5 characters and shows pwd_error, while
	 * "abc123" passes and is sent.
	 */
	private void login() {
		String phone = etPhoneNum.getText().toString();
		if (phone == null || "".equals(phone)) {
			SysToast.showToast(mContext, R.string.please_input_phone);
		} else if (phone.length() != 11) {
			SysToast.showToast(mContext, R.string.phone_mastbe_11);
		} else if(!phone.equals(phoneNum)){
			SysToast.showToast(mContext, R.string.please_input_correct_phone);
		} else {
			String regex = "^[0-9A-Za-z]{6,20}$";
			String pwd = etPwd.getText().toString();
			if (TextUtils.isEmpty(pwd)) {
				SysDialog.show(this, null,
						getResString(R.string.please_input_password),
						getResString(R.string.btn_ok), null, true, new Handler());
			} else if (!pwd.matches(regex)) {
				SysDialog.show(this, null, getResString(R.string.pwd_error),
						getResString(R.string.btn_ok), null, true, new Handler());
			} else {
				SysProgress.show(mContext, getResources().getString(
						R.string.progress_loading));
				HashMap<String, String> params = new HashMap<String, String>();
				// Sends the intent's number rather than the typed text; the earlier check has made
				// the two equal.
				params.put("mobNum", phoneNum);
				try {
					// If encoding throws, the stack trace is printed and the request still goes
					// out, without a "pwd" entry.
					params.put("pwd", Base64Coder.encryptBase64(pwd));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				NetWorkApi netWorkApi = new NetWorkApi();
				netWorkApi.doReqHttpPost("/wdbservice/login", params,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {													
								// Each callback closes the progress shown before the request.
								SysProgress.close();
								
								CommonJsonParser parser = new CommonJsonParser();
								LoginBean bean = (LoginBean) parser.parse(response,LoginBean.class);
								// There are three outcomes. A parsed success code stores the user;
								// any other parsed code goes to AppGlobal.checkResultCode; a reply
								// that cannot be parsed shows the generic server error toast.
								if(bean!=null && bean.getResult_code().equals(NetConstValue.NET_CODE_SUCCESS)){
									dealUserInfo(bean);
								}else if (bean != null) {
									AppGlobal.checkResultCode(mContext, bean.getResult_code(), bean.getResult_desc());
								} else {
									SysToast.showToast(mContext, R.string.net_server_error);
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								SysProgress.close();
								SysToast.showToast(mContext,
										R.string.net_server_error);
								SystemLog.error("LoginActivity",
										"errorListener", error.getMessage());
							}
						});
			}
		}
	}
	
	/**
	 * Saves id, mobile number, username and real name both to the "user_info" preference map and
	 * to AppGlobal's static fields, so later screens can read them without a new request. Result 0
	 * is set before either finish path, so the caller sees success.
	 */
	private void dealUserInfo(LoginBean bean){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", bean.getId());
		params.put("mobileNumber",bean.getMobileNumber());
		params.put("username", bean.getUsername());
		params.put("realName",bean.getRealName());
		//将用户信息保存到手机
		CommonUtil.setPreference(mContext, "user_info", params);
		//将用户信息缓存到内存
		AppGlobal.userId = bean.getId();
		AppGlobal.userMobile = bean.getMobileNumber();
		AppGlobal.userName = bean.getUsername();
		AppGlobal.userRealName = bean.getRealName();
		setResult(0);
		// From the guide there is no caller screen to return to, so the main screen is started
		// before this one finishes.
		if(fromGuide){
			CommonUtil.setPreferenceBoolean(mContext, "isFirstOpen", false);
			Intent it = new Intent(this,MainActivity.class);
			startActivity(it);
			finish();
		}else{
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		if(fromGuide){
			CommonUtil.setPreferenceBoolean(mContext, "isFirstOpen", false);
		}
		// Set before super, which finishes the activity, so the caller receives 1.
		setResult(1);
		super.onBackPressed();
	}
}
