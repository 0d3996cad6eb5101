/*
 * Shows the user's usable balance, checks a whole-number recharge amount and hands the recharge
 * off to a web page activity. onCreate stores the "from" extra in paramFrom, wires the views and
 * requests the account; a successful reply fills the balance label. The recharge button requires a
 * non-empty AppGlobal.userRealName, then runs checkInput, which calls rechagre only for a valid
 * amount. rechagre starts Html5DetailActivity for a result, and onActivityResult uses paramFrom to
 * decide whether to open MyMoneyActivity before finishing.
 */
package com.cytelio.app.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.cytelio.app.android.net.bean.UserAccountBean;
import com.cytelio.app.android.net.parser.CommonJsonParser;
import com.cytelio.app.android.sys.SysDialog;
import com.cytelio.app.android.sys.SysToast;
import com.cytelio.app.android.utils.CommonUtil;

import java.util.HashMap;

public class RechargeRightnowActivity extends AbstarctBaseActivity {
	
	private TextView tvCanUseMoney;
	private EditText etRechargeMoney;
	private Button btnRecharge;
	
	private TextView tvTitle;
	private Button mBtnBack;
	
	/**
	 * Values of the "from" extra. In the code shown, only FROM_ASSET changes what happens after a
	 * successful recharge.
	 */
	public static final int FROM_ASSET = 0;//从资产管理跳转过来
	public static final int FROM_INTO = 1;//投资后未完成充值跳转过来
	public static final int FROM_INVEST = 2;//投资时账户余额充值
	public static final int FROM_MY_MONEY = 3;//我的资金账户充值
	/**
	 * Stays FROM_ASSET when the intent has no extras or no "from" key.
	 */
	private int paramFrom = FROM_ASSET;
	
	private UserAccountBean mUserAccountBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Read before the layout is set; getInt falls back to FROM_ASSET when the key is absent.
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			paramFrom = bundle.getInt("from",FROM_ASSET);
		}
		
		setContentView(R.layout.activity_recharge_rightnow);
		tvTitle = (TextView)findViewById(R.id.tv_headerback_title);
		tvTitle.setText(R.string.recharge_rightnow);
		mBtnBack = (Button)findViewById(R.id.btn_header_back);
		mBtnBack.setOnClickListener(click);
		tvCanUseMoney = (TextView)findViewById(R.id.tv_can_use_balance);
		etRechargeMoney = (EditText)findViewById(R.id.et_input_recharge);
		etRechargeMoney.addTextChangedListener(mTextWatcher);
		btnRecharge = (Button)findViewById(R.id.btn_recharge);
		btnRecharge.setOnClickListener(click);
		
		getUserAccount();
	}
	
	/**
	 * Sends userId as a GET parameter. A success code passes the bean to dealAccountNetData, and
	 * the two user codes drop it silently. Any other code goes to AppGlobal.checkResultCode. A
	 * null parse result does nothing.
	 */
	private void getUserAccount(){
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("userId", AppGlobal.userId);
		NetWorkApi netWorkApi = new NetWorkApi();
		netWorkApi.doReqHttpGet("/wdbservice/userAccount", params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				CommonJsonParser parser = new CommonJsonParser();
				mUserAccountBean = (UserAccountBean) parser.parse(response, UserAccountBean.class);
				if(mUserAccountBean!=null){
					if(mUserAccountBean.getResult_code().equals(NetConstValue.NET_CODE_SUCCESS)){
						dealAccountNetData(mUserAccountBean);
					}else if(mUserAccountBean.getResult_code().equals(NetConstValue.NET_CODE_USER_NOT_EXIST) || mUserAccountBean.getResult_code().equals(NetConstValue.NET_CODE_USER_NOT_LOGIN)){
						// Clearing the bean leaves the balance label unset, and no message is
						// shown.
						mUserAccountBean=null;
					}else{
						if(mUserAccountBean!=null){
							AppGlobal.checkResultCode(mContext,mUserAccountBean.getResult_code(),mUserAccountBean.getResult_desc());
						}
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a transport failure the balance label keeps its layout text; only a toast and
				// a log entry result.
				SysToast.showToast(mContext, R.string.net_server_error);
				SystemLog.error("RechargeRightnowActivity", "errorListener",error.getMessage());
			}
		});
	}
	
	private void dealAccountNetData(UserAccountBean mUserAccountBean){
		if(mUserAccountBean!=null){
			// The double balance is turned into display text by CommonUtil.double2Str.
			tvCanUseMoney.setText(CommonUtil.double2Str(mUserAccountBean.getUsableMoney()));
		}
	}
	
	/**
	 * Checks run in order: empty text, then parseInt, then the range 1 to 1000000; each failure
	 * shows a dialog and stops. For example "500" passes, "12.5" fails parsing, "0" and "2000000"
	 * fail the range, and "99999999999" overflows int and fails parsing.
	 */
	private void checkInput(){
		String strInput = etRechargeMoney.getText().toString();
		if (TextUtils.isEmpty(strInput)) {
			SysDialog.show(mContext, null, "请输入充值金额！", getResString(R.string.btn_ok), null, true, publicDialogHandler);
		} else {
			int rechargeMoney;
			try{
				rechargeMoney = Integer.parseInt(strInput);
			}catch(Exception e){
				e.printStackTrace();
				SysDialog.show(mContext, null, "请输入正确的充值金额！", getResString(R.string.btn_ok), null, true, publicDialogHandler);
				return;
			}
			if(rechargeMoney<1 || rechargeMoney>1000000){
				SysDialog.show(mContext, null, "请输入正确的充值金额！", getResString(R.string.btn_ok), null, true, publicDialogHandler);
			}else{
				rechagre(rechargeMoney);
			}
		}
	}
	
	/*TextWatcher start*/
	TextWatcher mTextWatcher = new TextWatcher() {
		// onTextChanged runs before afterTextChanged, so temp holds the current text when
		// afterTextChanged reads it.
		private CharSequence temp;
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count){
			temp = s;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after){
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Only the text colour changes: white when there is input, color_5ac8f4 when the field
			// is empty. The button stays clickable either way.
			if (temp.length() > 0) {
				btnRecharge.setTextColor(getResources().getColor(R.color.white));
			} else {
				btnRecharge.setTextColor(getResources().getColor(R.color.color_5ac8f4));
			}
		}
	};
	/*TextWatcher end*/
	
	private View.OnClickListener click = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.btn_header_back:
					RechargeRightnowActivity.this.finish();
					break;
				case R.id.btn_recharge:
					// A real name must be on record before the amount is even checked.
					if(TextUtils.isEmpty(AppGlobal.userRealName)){
						showAuthenticationDialog();
					}else{
						checkInput();
					}
					break;
				default:
					break;
			}
		}
		
	};
	
	/**
	 * With userId "u1" and cash 500, the URL becomes HOST_BASE_URL +
	 * "/wdbservice/recharge?userId=u1&cash=500". The same query string is also passed as
	 * "postdata", with method "get".
	 */
	private void rechagre(int cash){
        String absolutUrl = NetConstValue.HOST_BASE_URL + "/wdbservice/recharge";
        String postData = "userId="+AppGlobal.userId+"&cash="+cash;
        
        Intent intent = new Intent(mContext, Html5DetailActivity.class);
        intent.putExtra("url", absolutUrl + "?" + postData);// 这里是想要load的url
        intent.putExtra("method", "get");
        intent.putExtra("postdata", postData);
        intent.putExtra("fromRecharge", true);
        // Request code 999 must match the case in onActivityResult, or the result is ignored.
        startActivityForResult(intent, 999); // 充值回调
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 999:
				switch (resultCode) {
					case Activity.RESULT_OK:
						// Only FROM_ASSET goes on to the funds page and closes this screen; other
						// sources stay here after a successful recharge.
						if(paramFrom == FROM_ASSET){//从资产管理跳转过来
							gotoMyMoneyPage();
							finish();
						}
						break;
					case Activity.RESULT_CANCELED:
						// A cancelled result, which is also what a plain back press in the child
						// yields, closes this screen.
						finish();
						break;
					default:
						break;
				}
				break;
		}

	}
	
	private void gotoMyMoneyPage(){
		Intent intent = new Intent(mContext,MyMoneyActivity.class);
		startActivity(intent);
	}
	
}
