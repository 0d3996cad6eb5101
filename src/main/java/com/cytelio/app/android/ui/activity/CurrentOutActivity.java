/*
 * Moves money out of the demand balance. onCreate reads the balance passed in the launching Intent
 * and shows it. The text watcher recolors the confirm button as the amount field fills or empties.
 * A confirm click runs check, which validates the amount and the real-name state before out sends
 * the request; a success code opens MyMoneyActivity and closes this screen.
 */
package com.cytelio.app.android.ui.activity;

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
import com.cytelio.app.android.net.bean.JsonBeanBase;
import com.cytelio.app.android.net.parser.CommonJsonParser;
import com.cytelio.app.android.sys.SysDialog;
import com.cytelio.app.android.sys.SysProgress;
import com.cytelio.app.android.sys.SysToast;
import com.cytelio.app.android.utils.CommonUtil;

import java.util.HashMap;
import java.util.Map;

/*
 * 活期转出
 */
public class CurrentOutActivity extends AbstarctBaseActivity {
	private TextView tvTitle;
	private Button mBtnBack;
	private TextView tvAccoutnBalance;
	private EditText etInputMoney;
	private Button btnOut;
	/**
	 * Holds the "balance" extra and stays 0 when the Intent carries no extras, so any positive
	 * amount then fails the balance check.
	 */
	private double balance = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			balance = bundle.getDouble("balance");
		}
		setContentView(R.layout.activity_current_out);
		tvTitle = (TextView) findViewById(R.id.tv_headerback_title);
		tvTitle.setText(R.string.btn_out);
		mBtnBack = (Button) findViewById(R.id.btn_header_back);
		mBtnBack.setOnClickListener(click);
		btnOut = (Button) findViewById(R.id.btn_confirm_out);
		btnOut.setOnClickListener(click);

		tvAccoutnBalance = (TextView) findViewById(R.id.tv_demand_balance2);
		tvAccoutnBalance.setText(CommonUtil.double2Str(balance)
				+ getResString(R.string.yuan));
		etInputMoney = (EditText) findViewById(R.id.et_input_out_money);
		etInputMoney.addTextChangedListener(mTextWatcher);
	}
	/**
	 * onTextChanged runs before afterTextChanged for the same edit, so temp holds the current text
	 * when the color is chosen: white with text, color_5ac8f4 when empty.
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
				btnOut.setTextColor(getResources().getColor(R.color.white));
			} else {
				btnOut.setTextColor(getResources()
						.getColor(R.color.color_5ac8f4));
			}
		}

	};
	
	private View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_header_back:
				finish();
				break;
			case R.id.btn_confirm_out:
				check();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Checks run in this order: empty input, then parsing and comparison with balance, then real
	 * name. Each failure shows a dialog and returns, so out only runs with a parsed amount no
	 * larger than balance.
	 */
	private void check() {
		
		double money = 0;
		String moneyStr = etInputMoney.getText().toString();
		if(moneyStr==null || "".equals(moneyStr)){
			SysDialog.show(CurrentOutActivity.this, null, getResString(R.string.input_out_money), getResString(R.string.btn_ok),
					null, true, publicDialogHandler);
			return;
		}
		
		try {
			// Double's string constructor parses the text, so "1e2" reads as 100.0 and "abc"
			// throws into the catch below. With balance 100.0, "100" passes and "100.01" is
			// refused.
			money = new Double(moneyStr);
			if (money > balance) {
				// 大于余额
				SysDialog.show(CurrentOutActivity.this, null,
						"转出的金额大于活期的余额，请重新输入！", getResString(R.string.btn_ok),
						null, true, publicDialogHandler);
				return;
			}
		} catch (Exception e) {
			SysDialog.show(CurrentOutActivity.this, null,
					"转出金额有误，请检查！",  getResString(R.string.btn_ok),
					null, true, publicDialogHandler);
			return;
		}
		
		// An empty AppGlobal.userRealName stops the transfer at showAuthenticationDialog;
		// Html5DetailActivity's accountResult fills this field when verification reports "000".
		if(TextUtils.isEmpty(AppGlobal.userRealName)){
			showAuthenticationDialog();
			return;
		}
		out(money);
	}
	
	private void out(double money){
		String userId = AppGlobal.userId;
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		// The double's string form is sent, so an input of "50" goes out as "50.0".
		params.put("money", "" + money);

		NetWorkApi netWorkApi = new NetWorkApi();
		netWorkApi.doReqHttpGet("/wdbservice/currentDraw", params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						SysProgress.close();
						CommonJsonParser parser = new CommonJsonParser();
						JsonBeanBase result = parser.parse(
								response, JsonBeanBase.class);
						// A success code leads to MyMoneyActivity. Any other code goes to
						// AppGlobal.checkResultCode with its description, and an unparseable
						// response shows the server-error toast.
						if (result != null && result.getResult_code().equals(NetConstValue.NET_CODE_SUCCESS)) {
							Intent it = new Intent(mContext, MyMoneyActivity.class);
							startActivity(it);
							finish();
						} else if(result != null){
	            			AppGlobal.checkResultCode(mContext, result.getResult_code(), result.getResult_desc());
	            		}else {
							SysToast.showToast(mContext, R.string.net_server_error);
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure shows the same toast and logs the Volley message; the
						// screen stays open.
						SysToast.showToast(mContext, R.string.net_server_error);
						SystemLog.error(this.getClass().getSimpleName(),
								"errorListener", error.getMessage());

					}
				});
	}
	
}
