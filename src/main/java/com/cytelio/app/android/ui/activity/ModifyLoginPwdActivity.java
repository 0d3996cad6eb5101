/*
 * Lets the signed-in user change the login password: the back button closes the screen, and the
 * confirm button runs modifyPwd, which checks the three inputs locally and posts the old and new
 * password with AppGlobal.userId. A progress indicator stays up while the request runs. On a
 * success code a dialog is shown whose handler closes the activity. Other codes, unparsable
 * replies and network errors leave the screen open for another try.
 */
package com.cytelio.app.android.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.cytelio.app.android.net.bean.JsonBeanBase;
import com.cytelio.app.android.net.parser.CommonJsonParser;
import com.cytelio.app.android.sys.SysDialog;
import com.cytelio.app.android.sys.SysProgress;
import com.cytelio.app.android.sys.SysToast;

import java.util.HashMap;

/**
 * 修改登录密码
 * 
 */
public class ModifyLoginPwdActivity extends AbstarctBaseActivity {

	private Button mBtnBack;

	private TextView tvTitle;

	private EditText etOldPwd, etNewPwd, etConfirmPwd;

	private Button btnConfirmMpdify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_login_pwd);

		tvTitle = (TextView) findViewById(R.id.tv_headerback_title);
		tvTitle.setText(R.string.modify_login_pwd);

		mBtnBack = (Button) findViewById(R.id.btn_header_back);
		mBtnBack.setOnClickListener(click);

		etOldPwd = (EditText) findViewById(R.id.et_input_old_pwd);
		etNewPwd = (EditText) findViewById(R.id.et_input_new_pwd);
		etConfirmPwd = (EditText) findViewById(R.id.et_confirm_pwd);

		btnConfirmMpdify = (Button) findViewById(R.id.btn_confirm_mpdify);
		btnConfirmMpdify.setOnClickListener(click);
	}

	/**
	 * One listener serves both the header back button and the confirm button, dispatching on view
	 * id; ids not listed are ignored.
	 */
	private View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_header_back:
				finish();
				break;
			case R.id.btn_confirm_mpdify:
				modifyPwd();
				break;
			}
		}
	};

	/**
	 * 修改密码
	 */
	private void modifyPwd() {
		// Each field must be 6 to 20 ASCII letters or digits and nothing else: "abc123" passes,
		// while "abc12" (five characters) and "abc 123" (contains a space) fail.
		String regex = "^[0-9A-Za-z]{6,20}$";

		// Checks run in the order old, new, confirm, then equality; the first failure shows a
		// toast and returns before any progress dialog or request.
		String oldPwd = etOldPwd.getText().toString();
		if (!TextUtils.isEmpty(oldPwd)) {
			if (!oldPwd.matches(regex)) {
				SysToast.showToast(mContext, "原密码格式不正确");
				return;
			}
		} else {
			SysToast.showToast(mContext, "请输入原密码");
			return;
		}

		String newPwd = etNewPwd.getText().toString();
		if (!TextUtils.isEmpty(newPwd)) {
			if (!newPwd.matches(regex)) {
				SysToast.showToast(mContext, "新密码格式不正确");
				return;
			}
		} else {
			SysToast.showToast(mContext, "请输入新密码");
			return;
		}

		String confirmPwd = etConfirmPwd.getText().toString();
		if (!TextUtils.isEmpty(confirmPwd)) {
			if (!confirmPwd.matches(regex)) {
				SysToast.showToast(mContext, "新密码格式不正确");
				return;
			}
		} else {
			SysToast.showToast(mContext, "请输入新密码");
			return;
		}

		// The pair is compared only after all three pass the pattern; the confirmation value is
		// used only here and is not sent.
		if (!newPwd.equals(confirmPwd)) {
			SysToast.showToast(mContext, "新密码不一致");
			return;
		}

		// 网络请求
		SysProgress.show(mContext, getResources().getString(R.string.progress_loading));

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", AppGlobal.userId);
		params.put("oldPwd", oldPwd);
		params.put("newPwd", newPwd);

		NetWorkApi netWorkApi = new NetWorkApi();
		netWorkApi.doReqHttpPost("/wdbservice/changePasswordB", params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// The progress indicator opened above is closed at the start of both callbacks,
				// whether the reply parses or not.
				SysProgress.close();
				CommonJsonParser parser = new CommonJsonParser();
				JsonBeanBase mJsonBeanBase = parser.parse(response, JsonBeanBase.class);
				if (mJsonBeanBase != null) {
					if (mJsonBeanBase.getResult_code().equals(NetConstValue.NET_CODE_SUCCESS)) {
						// 修改密码成功
						SysDialog.show(mContext, null,
								getResources().getString(R.string.modify_pwd_success),
								getResources().getString(R.string.btn_ok), null, true, dialogHandler);
					} else {
						// Non-success result codes and their descriptions are passed to
						// AppGlobal.checkResultCode, and the screen stays open.
						AppGlobal.checkResultCode(mContext, mJsonBeanBase.getResult_code(),
								mJsonBeanBase.getResult_desc());
					}
				} else {
					SysToast.showToast(mContext, R.string.net_server_error);
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				SysProgress.close();
				SysToast.showToast(mContext, R.string.net_server_error);
				SystemLog.error("RegistActivity", "errorListener", error.getMessage());
			}
		});

	}
	
	/**
	 * 弹框后要执行的操作
	 */
	private Handler dialogHandler = new Handler() {
		// SysDialog receives this handler only on a success reply, and any message it delivers
		// closes the screen.
		@Override
		public void handleMessage(Message msg) {
			// 关闭此页面
			finish();
		}
	};
}
