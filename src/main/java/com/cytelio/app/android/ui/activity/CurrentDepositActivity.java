/*
 * Moves money from the user's usable balance into a current deposit. The investable limit comes
 * from the launching intent, and each onResume fetches the usable balance. check validates the
 * typed amount against both values and then the real-name status; into opens the deposit page in
 * Html5DetailActivity for a result, and a RESULT_OK reply closes this screen. A text watcher
 * recolours the confirm button as the field fills or empties.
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
import android.widget.Toast;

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
import com.cytelio.app.android.sys.SysProgress;
import com.cytelio.app.android.sys.SysToast;
import com.cytelio.app.android.utils.CommonUtil;

import java.util.HashMap;

/**
 * 
 * @ClassName: CurrentDepositActivity
 * @Description: 活期转入界面
 *
 */
public class CurrentDepositActivity extends AbstarctBaseActivity {
	private Button mBtnBack;
	private TextView tvTitle;
	private TextView tvAccoutnBalance, tvCanInvertMoney;
	private EditText etInputMoney;
	private Button btnRecharge, btnInto;
	private UserAccountBean mUserAccountBean;
	/**
	 * Read from the canInvestMoney extra; without extras it stays 0, so every positive amount
	 * fails the limit check.
	 */
	private double canInvestMoney = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getIntent().getExtras();
		if (b != null) {
			canInvestMoney = b.getDouble("canInvestMoney", 0);
		}

		setContentView(R.layout.activity_current_deposit);

		tvTitle = (TextView) findViewById(R.id.tv_headerback_title);
		tvTitle.setText(R.string.btn_into);
		mBtnBack = (Button) findViewById(R.id.btn_header_back);
		mBtnBack.setOnClickListener(click);

		tvAccoutnBalance = (TextView) findViewById(R.id.tv_account_balance2);
		tvCanInvertMoney = (TextView) findViewById(R.id.tv_can_invert_money);
		tvCanInvertMoney.setText(CommonUtil.double2Str(canInvestMoney)
				+ getResString(R.string.yuan));

		btnRecharge = (Button) findViewById(R.id.btn_recharge);
		btnRecharge.setOnClickListener(click);
		btnInto = (Button) findViewById(R.id.btn_confirm_into);
		btnInto.setOnClickListener(click);
		etInputMoney = (EditText) findViewById(R.id.et_input_into_money);
		etInputMoney.addTextChangedListener(mTextWatcher);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetched on each resume so the balance is current on return, for example from the
		// recharge screen.
		getUserAccount();
	}

	/**
	 * 获取用户账户余额信息
	 */
	private void getUserAccount() {
		// Each branch of both listeners closes this progress dialog.
		SysProgress.show(mContext);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", AppGlobal.userId);
		NetWorkApi netWorkApi = new NetWorkApi();
		// 发送请求，网络数据监听
		netWorkApi.doReqHttpGet(
				"/wdbservice/userAccount",
				params, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						CommonJsonParser parser = new CommonJsonParser();
						mUserAccountBean = (UserAccountBean) parser.parse(response,
								UserAccountBean.class);
						if (mUserAccountBean != null) {
							if (mUserAccountBean.getResult_code().equals(
									NetConstValue.NET_CODE_SUCCESS)) {
								SysProgress.close();
								dealNetData(mUserAccountBean);
							} else if (mUserAccountBean.getResult_code()
									.equals(NetConstValue.NET_CODE_USER_NOT_EXIST)
									|| mUserAccountBean.getResult_code()
											.equals(NetConstValue.NET_CODE_USER_NOT_LOGIN)) {
								// 用户未登录
								SysProgress.close();
								// An unknown or logged-out user is sent to login, and the cached
								// account and user info are cleared; this screen stays open.
								Intent it2 = new Intent(mContext,
										RegistLoginActivity.class);
								startActivity(it2);
								mUserAccountBean = null;
								clearUserInfo();
							} else {
								// 其他错误，显示服务器给出的描述
								SysProgress.close();
								Toast.makeText(mContext,
										mUserAccountBean.getResult_desc(),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							SysProgress.close();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						SysProgress.close();
						SysToast.showToast(mContext, R.string.net_server_error);
						SystemLog.error("CurrentDepositActivity",
								"errorListener", error.getMessage());
					}
				});
	}

	/**
	 * 处理账户余额信息数据
	 * 
	 * @param data
	 */
	private void dealNetData(UserAccountBean data) {
		if (data != null) {
			tvAccoutnBalance.setText(CommonUtil.double2Str(data.getUsableMoney()) + getResString(R.string.yuan));
		}
	}

	private void check() {
		String money = etInputMoney.getText().toString();
		if (money == null || "".equals(money)) {
			SysDialog.show(this, null,
					getResString(R.string.input_into_money),
					getResString(R.string.btn_ok), null, true,
					publicDialogHandler);
		} else {
			double d = 0;
			try {
				// Text that is not a number throws NumberFormatException, which the catch turns
				// into an error dialog.
				d = new Double(money);
				// 判断可用余额
				// Before the account reply, or after an expired login cleared it, the server checks.
				if (mUserAccountBean != null && d > mUserAccountBean.getUsableMoney()) {
					// Example: with a usable balance of 100, entering 150 offers a recharge
					// through rechargeHandler rather than showing a plain prompt.
					SysDialog.show(this, null,
							getResString(R.string.balance_not_enough),
							getResString(R.string.btn_ok),
							getResString(R.string.btn_cancel), true,
							rechargeHandler);
					return;
				}
			} catch (Exception e) {
				SysDialog.show(this, null,
						"转入金额有误，请检查！",
						getResString(R.string.btn_ok), null, true,
						publicDialogHandler);
				return;
			}

			// 判断可投金额
			if (d > canInvestMoney) {
				SysDialog.show(this, null,
						"转入的金额大于可投金额，请重新输入！",
						getResString(R.string.btn_ok), null, true,
						publicDialogHandler);
				return;
			}

			// 判断是否已实名认证
			if (TextUtils.isEmpty(AppGlobal.userRealName)) {
				showAuthenticationDialog();
			} else {
				into(d);
			}
		}
	}

	/**
	 * 提示充值弹窗点击事件监听器
	 */
	private Handler rechargeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SysDialog.DIALOG_CALLBACK_HANDLER_WHAT_OKCLICK:
				gotoRecharge();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Recharge also needs a verified real name; this path serves both the recharge button and the
	 * OK of the low-balance dialog.
	 */
	private void gotoRecharge() {
		// 是否已实名认证
		if (TextUtils.isEmpty(AppGlobal.userRealName)) {
			showAuthenticationDialog();
		} else {
			Intent it3 = new Intent(mContext, RechargeRightnowActivity.class);
			startActivity(it3);
		}
	}

	/**
	 * 确认转入
	 */
	private void into(double cash) {
		String url = NetConstValue.HOST_BASE_URL
				+ "/wdbservice/currentDeposit";
		// The amount is formatted with double2Str before it goes into the query string.
		String postdata = "userId=" + AppGlobal.userId + "&money="
				+ CommonUtil.double2Str(cash);
		Intent it3 = new Intent(mContext, Html5DetailActivity.class);
		it3.putExtra("url", url + "?" + postdata);
		it3.putExtra("method", "get");

		it3.putExtra("into", true);
		// Request code 999 ties the page's result to onActivityResult, which closes this screen on
		// RESULT_OK.
		startActivityForResult(it3, 999);
	}

	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_recharge:
				gotoRecharge();
				break;
			case R.id.btn_confirm_into:
				check();
				break;
			case R.id.btn_header_back:
				finish();
				break;
			}
		}
	};

	/**
	 * 监听金额输入框，更新确认转入按钮颜色
	 */
	TextWatcher mTextWatcher = new TextWatcher() {

		// The latest text seen by onTextChanged; afterTextChanged reads it to pick the button
		// colour.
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
			// Non-empty input turns the button text white, and empty input turns it back to
			// color_f45a5a.
			if (temp.length() > 0) {
				btnInto.setTextColor(getResources().getColor(R.color.white));
			} else {
				btnInto.setTextColor(getResources().getColor(
						R.color.color_f45a5a));
			}

		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as a cancelled page, keeps the screen open for another attempt.
		if (requestCode == 999) {
			switch (resultCode) {
			case RESULT_OK:
				finish();
				break;
			default:
				break;
			}
		}
	}
}
