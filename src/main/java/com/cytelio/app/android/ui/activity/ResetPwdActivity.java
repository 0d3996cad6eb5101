/*
 * Lets the user set a new password by phone verification: on opening it requests a code for the
 * phone number, waits sixty seconds before another code may be requested, then posts the code and
 * the new password to the server. The phone number comes from the launching intent, or from
 * AppGlobal.userMobile if none was passed. After a successful reset a dialog is shown whose
 * handler calls logout(). If logout succeeds, the user info is cleared and LoginActivity is opened
 * with the number as an extra. The text watchers, the countdown handler and the request callbacks
 * share the view fields and reduceLen.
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cytelio.app.android.R;
import com.cytelio.app.android.helper.AppGlobal;
import com.cytelio.app.android.log.SystemLog;
import com.cytelio.app.android.net.NetConstValue;
import com.cytelio.app.android.net.NetWorkApi;
import com.cytelio.app.android.net.bean.JsonBeanBase;
import com.cytelio.app.android.net.bean.RegisterForMobBean;
import com.cytelio.app.android.net.parser.CommonJsonParser;
import com.cytelio.app.android.sys.SysDialog;
import com.cytelio.app.android.sys.SysProgress;
import com.cytelio.app.android.sys.SysToast;
import com.cytelio.app.android.utils.Base64Coder;

import java.util.HashMap;

public class ResetPwdActivity extends AbstarctBaseActivity {
	private TextView tvTitle;
	private Button mBtnBack,mBtnFinish;
	private EditText etVerificationCode;
	private TextView tvRegainVerificationCode;
	private EditText etPwd;
	
	private String phoneNum=null;
	/**
	 * Seconds left before a new code may be requested. timerStart() resets it to 60 and
	 * timerHandler counts it down; zero or below means no countdown is running.
	 */
	private int reduceLen=60;
	private boolean fromLogin=false;
	
	/**
	 * 输入框文字变化监听
	 */
	TextWatcher mTextWatcherCode = new TextWatcher() {
		private CharSequence temp;
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Keeps the latest text so afterTextChanged can test its length.
			temp = s;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
			if(temp.length() > 0){
				if(!TextUtils.isEmpty(etPwd.getText().toString())){
					mBtnFinish.setTextColor(getResources().getColor(R.color.white));
				}else{
					mBtnFinish.setTextColor(getResources().getColor(R.color.color_5ac8f4));
				}
			}else{
				mBtnFinish.setTextColor(getResources().getColor(R.color.color_5ac8f4));
			}
		}
	};
	
	/**
	 * Mirror of mTextWatcherCode for the password field, checking the code field instead.
	 */
	TextWatcher mTextWatcherPwd = new TextWatcher() {
		private CharSequence temp;
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			temp = s;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
			if(temp.length() > 0){
				if(!TextUtils.isEmpty(etVerificationCode.getText().toString())){
					mBtnFinish.setTextColor(getResources().getColor(R.color.white));
				}else{
					mBtnFinish.setTextColor(getResources().getColor(R.color.color_5ac8f4));
				}
			}else{
				mBtnFinish.setTextColor(getResources().getColor(R.color.color_5ac8f4));
			}
		}
	};

	/**
	 * 点击监听
	 */
	private View.OnClickListener click=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_header_back:
				finish();
				break;
			case R.id.btn_finish_regist:
				resetPwd();
				break;
			case R.id.tv_regain_verification_code://再次获取验证码
				// Passes true so a dialog confirms the resend, unlike the silent first request
				// made from onCreate.
				getVerificationCode(phoneNum,true);
				break;
			}
		}
	};
	
	/**
	 * 定时器
	 */
	private Handler timerHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// One tick per second. Starting from 60, the ticks show 59 down to 1 and each one
			// reposts itself; the tick that reaches 0 stops reposting and re-enables the resend
			// view, sixty seconds after timerStart().
			case 100:
				reduceLen--;
				if (reduceLen > 0) {
					timerHandler.sendEmptyMessageDelayed(100, 1000);
					tvRegainVerificationCode.setText(reduceLen + "秒重新获取验证码");
				} else {
					tvRegainVerificationCode.setEnabled(true);
					tvRegainVerificationCode.setText(getResString(R.string.regain_verification_code));
				}
				break;
			case 200://手动停止计时器
				// With reduceLen at 0, a tick still queued decrements it to -1, fails the > 0 test
				// and does not repost, which ends the loop.
				reduceLen=0;
				tvRegainVerificationCode.setEnabled(true);
				tvRegainVerificationCode.setText(getResString(R.string.regain_verification_code));
				break;
			}
		}
	};
	
	/**
	 * Passed to the success dialog in resetPwd(). Any message it receives starts logout(),
	 * whatever its what value.
	 */
	private Handler dialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			logout();
		}
	};

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_reset_pwd);
        
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null)
        {
        	// Read under the key "phoneNmu"; if the caller uses another key, phoneNum stays null
        	// and the fallback below applies.
        	phoneNum=bundle.getString("phoneNmu");
        	fromLogin=bundle.getBoolean("fromLogin",false);
        }
        SystemLog.debug("ResetPwdActivity", "onCreate", "phoneNum = "+phoneNum);
        // If both the extra and AppGlobal.userMobile are empty, getVerificationCode() sends
        // nothing.
        if(TextUtils.isEmpty(phoneNum))
        {
        	phoneNum=AppGlobal.userMobile;
        }
        
        tvTitle=(TextView) findViewById(R.id.tv_headerback_title);
        tvTitle.setText(R.string.reset_pwd);//设置头部标题文字
        
        mBtnBack=(Button) findViewById(R.id.btn_header_back);
        mBtnBack.setOnClickListener(click);
        
        tvRegainVerificationCode=(TextView)findViewById(R.id.tv_regain_verification_code);
        tvRegainVerificationCode.setOnClickListener(click);
        
        etVerificationCode=(EditText) findViewById(R.id.et_input_verification_code);
        etVerificationCode.addTextChangedListener(mTextWatcherCode);
        
        etPwd=(EditText) findViewById(R.id.et_input_pwd);
        etPwd.addTextChangedListener(mTextWatcherPwd);
        
        
        mBtnFinish=(Button) findViewById(R.id.btn_finish_regist);
        mBtnFinish.setOnClickListener(click);
        
        //获取验证码
        getVerificationCode(phoneNum,false);
    }



	/**
	 * 获取验证码
	 */
	private void getVerificationCode(String phoneNum,final boolean isShowSuccessTips)
	{
		// With an empty number nothing is sent, and the resend view keeps its current enabled
		// state.
		if(!TextUtils.isEmpty(phoneNum))
		{
			//禁用重新获取验证码按钮
			tvRegainVerificationCode.setEnabled(false);
			SysProgress.show(mContext,getResources().getString(R.string.progress_loading));//显示请求等待进度条
			HashMap<String, String> params = new HashMap<String, String>();
			
			params.put("mobNum", phoneNum);
			
			NetWorkApi netWorkApi = new NetWorkApi();
			netWorkApi.doReqHttpGet("/service/getCheckCode", params, new Response.Listener<String>() {
				@Override
				public void onResponse(String result) {
					SysProgress.close();//关闭请求进度条

					CommonJsonParser parser = new CommonJsonParser();
					JsonBeanBase jsonBeanBase = parser.parse(result, JsonBeanBase.class);
					// On success the countdown starts and the resend view stays disabled until the
					// countdown ends. Every other outcome re-enables it at once so the user can
					// retry.
					if (jsonBeanBase != null && jsonBeanBase.getResult_code().equals(NetConstValue.NET_CODE_SUCCESS)) {
						timerStart();
						if(isShowSuccessTips)
						{
							SysDialog.show(mContext, null, getResString(R.string.verification_code_sended2),getResString(R.string.btn_ok), null, true, new Handler());
						}
						
					} else if (jsonBeanBase != null) {
						AppGlobal.checkResultCode(mContext, jsonBeanBase.getResult_code(), jsonBeanBase.getResult_desc());

						//启用重新获取验证码按钮
						tvRegainVerificationCode.setEnabled(true);
					} else {
						// A null parse result means the body could not be read, so a generic
						// server error is shown.
						tvRegainVerificationCode.setEnabled(true);
						SysToast.showToast(mContext, R.string.net_server_error);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					//启用重新获取验证码按钮
					tvRegainVerificationCode.setEnabled(true);
					SysProgress.close();//关闭请求进度条
					SysToast.showToast(mContext, R.string.net_server_error);
					SystemLog.error("ResetPwdActivity", "errorListener", error.getMessage());
				}
			});
		}
	}
	
	/**
	 * 启动计时器
	 */
	private void timerStart() {
		reduceLen = 60;
		timerHandler.sendEmptyMessageDelayed(100, 1000);
	}
    
    /**
     * 重置密码
     */
    private void resetPwd()
    {
    	// Checks run in order: the code, then an empty password, then the password pattern. Each
    	// failure shows a dialog and returns before any progress bar or request.
    	String verificationCode=etVerificationCode.getText().toString();
    	if(verificationCode==null || "".equals(verificationCode))
    	{
    		SysDialog.show(ResetPwdActivity.this, null, getResString(R.string.please_input_verificationcode),getResString(R.string.btn_ok), null, true, publicDialogHandler);
    		return ;
    	}
    	
    	
    	// Six to twenty ASCII letters or digits, for example "abc123" passes, while "abc12" (five
    	// characters) and "abc_123" (underscore) fail.
    	String regex="^[0-9A-Za-z]{6,20}$";
    	String pwd=etPwd.getText().toString();
    	if(TextUtils.isEmpty(pwd))
    	{
    		SysDialog.show(ResetPwdActivity.this, null, getResString(R.string.please_input_password),getResString(R.string.btn_ok), null, true, publicDialogHandler);
    		return ;
    	}
			
		if (!pwd.matches(regex)) {
			SysDialog.show(ResetPwdActivity.this, null, getResString(R.string.please_set_correct_pwd),getResString(R.string.btn_ok), null, true, publicDialogHandler);
			return ;
		}
			
		
		SysProgress.show(mContext,getResources().getString(R.string.progress_loading));//显示请求等待进度条
		
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("mobNum", phoneNum);
		try
		{
			// If encoding throws, the stack trace is printed and the request is still sent,
			// without a pwd entry.
			params.put("pwd", Base64Coder.encryptBase64(pwd));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		params.put("checkCode", verificationCode);
		
		NetWorkApi netWorkApi = new NetWorkApi();
		netWorkApi.doReqHttpPost("/wdbservice/changePassword", params, new Response.Listener<String>() {

			
			@Override
			public void onResponse(String result) {
				SysProgress.close();//关闭请求进度条

				CommonJsonParser parser = new CommonJsonParser();
				RegisterForMobBean jsonBeanBase = (RegisterForMobBean) parser.parse(result, RegisterForMobBean.class);
				if (jsonBeanBase != null && jsonBeanBase.getResult_code().equals(NetConstValue.NET_CODE_SUCCESS)) {
					// Set before the dialog, so a caller that started this screen for a result
					// gets RESULT_OK while the screen stays open until logout finishes.
					setResult(RESULT_OK);

		            // dialogHandler is passed here so the dialog's response leads into logout().
		            SysDialog.show(mContext, null, getResources().getString(R.string.reset_pwd_success),
						getResources().getString(R.string.btn_ok), null, false,dialogHandler);
				}else if (jsonBeanBase != null) {
					AppGlobal.checkResultCode(mContext, jsonBeanBase.getResult_code(), jsonBeanBase.getResult_desc());
				} 
				else {
					SysToast.showToast(mContext, R.string.net_server_error);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				SysProgress.close();//关闭请求进度条

				SysToast.showToast(mContext, R.string.net_server_error);
				SystemLog.error("ResetPwdActivity", "errorListener", error.getMessage());
			}
		});
    }
    
    
    /**
     * Ends the server session after a reset. On success it clears user info, opens LoginActivity
     * with phoneNum under "phoneNum" and closes this screen. A non-success code only goes to
     * checkResultCode and the screen stays open. A network error shows a toast and closes without
     * clearing user info. An unreadable body does nothing.
     */
    private void logout() {
    	HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", AppGlobal.userId);

		NetWorkApi netWorkApi = new NetWorkApi();
		netWorkApi.doReqHttpGet("/wdbservice/loginOut", params, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {

				CommonJsonParser parser = new CommonJsonParser();
				JsonBeanBase jsonBeanBase = parser.parse(result, JsonBeanBase.class);
				if (jsonBeanBase != null && jsonBeanBase.getResult_code().equals(NetConstValue.NET_CODE_SUCCESS)) {
					clearUserInfo();
					Intent it=new Intent(mContext,LoginActivity.class);
					it.putExtra("phoneNum",phoneNum);
					startActivity(it);
					
					finish();
				}else if (jsonBeanBase != null) {
					AppGlobal.checkResultCode(mContext, jsonBeanBase.getResult_code(), jsonBeanBase.getResult_desc());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				SysToast.showToast(mContext, R.string.net_server_error);
				SystemLog.error("ResetPwdActivity", "errorListener", error.getMessage());
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(timerHandler!=null)
		{
			// Stops the countdown through message 200, which zeroes reduceLen so any tick already
			// queued ends the loop at its next run.
			timerHandler.sendEmptyMessage(200);//通知计时器停止
		}
	}
}
