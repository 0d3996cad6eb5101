/*
 * Runs the screen where a user enters an amount to invest in one loan, checks it, previews the
 * returns and then submits it. The loan id, type and investment limits come from the launching
 * intent. Each resume re-fetches the account balance, and loan details are fetched too when both
 * limits are still zero. Both the calculate and the invest buttons run the same check against the
 * limits and the cached balance. Calculate then requests a per-period breakdown shown in the list,
 * while invest opens a web screen whose result, under request code 999, decides whether this
 * screen moves to the user's investments or just closes.
 */
package com.cytelio.app.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cytelio.app.android.R;
import com.cytelio.app.android.helper.AppGlobal;
import com.cytelio.app.android.log.SystemLog;
import com.cytelio.app.android.net.NetConstValue;
import com.cytelio.app.android.net.NetWorkApi;
import com.cytelio.app.android.net.bean.InvestBean;
import com.cytelio.app.android.net.bean.InvestCalListBean;
import com.cytelio.app.android.net.bean.LoanInfoAllBean;
import com.cytelio.app.android.net.bean.UserAccountBean;
import com.cytelio.app.android.net.parser.CommonJsonParser;
import com.cytelio.app.android.net.parser.CommonResultArrayJsonParser;
import com.cytelio.app.android.sys.SysDialog;
import com.cytelio.app.android.sys.SysProgress;
import com.cytelio.app.android.sys.SysToast;
import com.cytelio.app.android.utils.CommonUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

/** 投资-立即投资 */
public class InvestRightNowActivity extends AbstarctBaseActivity {
	/**
	 * Sent as request parameters to the calculation, invest and loan-detail calls; stays null when
	 * the intent has no extras.
	 */
	private String loanId;
	/**
	 * Both limits default to 0.0 when the extra is absent, and both being zero makes onResume
	 * fetch them through getDetailData.
	 */
	private double minInvest;
	private double maxInvest;
	private String type;

	private TextView tvTitle;
	private Button mBtnBack;
	private TextView tvCanInvestMoney;
	private TextView tvAccountBalance;
	private TextView tvYujihuankuan;
	private EditText etInputMoney;
	private Button btnRecharge;
	private Button btnJisuan;
	private Button btnInvest;
	private ListView mListView;

	/**
	 * Set by each account reply and reset to null on a login failure; checkInvestMoney only
	 * compares against the balance while this is non-null.
	 */
	private UserAccountBean mUserAccountBean;
	private InvestCalListBean mInvestCalListBean;
	private InvestBean mInvestBean;
	private LoanInfoAllBean mLoanInfoAllBean;
	/**
	 * One list instance for the whole screen: the adapter keeps a reference to it, so
	 * dealCalResult refills it in place rather than replacing it.
	 */
	private ArrayList<InvestCalListBean.InvestCal> mListData = new ArrayList<InvestCalListBean.InvestCal>();
	private CalResultAdapter mAdaper;

	/**
	 * Unit suffix appended to every amount shown; loaded in onCreate before any amount text is
	 * built.
	 */
	private String yuan = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 获取传过来的数据
		Bundle bundle = getIntent().getExtras();
		// Without extras every field keeps its default, so the limits are both zero and the detail
		// fetch in onResume fills them.
		if (null != bundle) {
			loanId = bundle.getString("loanId");
			minInvest = bundle.getDouble("minInvest", 0.00D);
			maxInvest = bundle.getDouble("maxInvest", 0.00D);
			type = bundle.getString("type");
		}

		// The layout must be set before any findViewById below, or the lookups return null.
		setContentView(R.layout.activity_invest_rightnow);

		yuan = getResString(R.string.yuan);

		tvTitle = (TextView) findViewById(R.id.tv_headerback_title);
		tvTitle.setText(R.string.invest_right_now);
		mBtnBack = (Button) findViewById(R.id.btn_header_back);
		mBtnBack.setOnClickListener(click);

		tvCanInvestMoney = (TextView) findViewById(R.id.tv_can_invest_money);
		// Shows the limits from the intent; dealNetData rewrites this text if the limits are
		// fetched later.
		tvCanInvestMoney.setText(CommonUtil.double2Str(minInvest) + yuan
				+ " - " + CommonUtil.double2Str(maxInvest) + yuan);
		tvAccountBalance = (TextView) findViewById(R.id.tv_account_balance);
		tvYujihuankuan = (TextView) findViewById(R.id.tv_yujihuankuan);
		etInputMoney = (EditText) findViewById(R.id.et_input_money);
		btnRecharge = (Button) findViewById(R.id.btn_recharge);
		btnJisuan = (Button) findViewById(R.id.btn_shouyijisuan);
		btnInvest = (Button) findViewById(R.id.btn_invest_rightnow);
		btnRecharge.setOnClickListener(click);
		btnJisuan.setOnClickListener(click);
		btnInvest.setOnClickListener(click);

		// No adapter is set here; dealCalResult attaches one when the first calculation reply
		// arrives.
		mListView = (ListView) findViewById(R.id.lv_jisuan);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 获取用户账户信息
		getUserAccount();

		// 如果最小和最大投资额为0，需要去获取标的的详情来查询
		if (minInvest == 0.0D && maxInvest == 0.0D) {
			getDetailData();
		}
	}

	// 获取用户信息数据
	private void getUserAccount() {
		// The progress indicator is closed in both the success and the error listener.
		SysProgress.show(this);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", AppGlobal.userId);
		NetWorkApi netWorkApi = new NetWorkApi();
		netWorkApi.doReqHttpGet("/wdbservice/userAccount", params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String networkResult) {
						CommonJsonParser parser = new CommonJsonParser();
						mUserAccountBean = (UserAccountBean) parser.parse(
								networkResult, UserAccountBean.class);
						if (null != mUserAccountBean) {
							if (mUserAccountBean.getResult_code().equals(NetConstValue.NET_CODE_SUCCESS)) {
								tvAccountBalance.setText(CommonUtil
										.double2Str(mUserAccountBean
												.getBalance()) + yuan);
							} else if (mUserAccountBean.getResult_code().equals(
									NetConstValue.NET_CODE_USER_NOT_EXIST)
									|| mUserAccountBean.getResult_code()
											.equals(NetConstValue.NET_CODE_USER_NOT_LOGIN)) {
								// 未登录或登录失效 跳转到登录界面
								Intent it = new Intent(mContext,
										RegistLoginActivity.class);
								startActivity(it);
								// Dropping the bean makes checkInvestMoney skip the local balance
								// comparison until a new account reply arrives.
								mUserAccountBean = null;
								clearUserInfo();
							} else {
								SysToast.showToast(mContext,
										mUserAccountBean.getResult_desc());
							}
						}
						// Closes the indicator even when the parser returns null and nothing else
						// is done.
						SysProgress.close();
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						SysProgress.close();
						SysToast.showToast(mContext,
								R.string.net_server_error);
						SystemLog.error("InvestRightNowActivity",
								"errorListener", error.getMessage());
					}

				});
	}

	/*
	 * 检测填写的投资金额是否有效 如果有效返回投资金额，否则返回0.00
	 */
	private double checkMoney() {
		// Returns 0.0 for empty or unparseable text, otherwise the parsed value: "1e3" gives
		// 1000.0, "-5" gives -5.0, and "abc" throws and gives 0.0; the range checks are done by
		// the caller.
		String money = etInputMoney.getText().toString();
		double f = 0.00D;
		if (TextUtils.isEmpty(money)) {
			SysDialog.show(mContext, null,
					getResString(R.string.input_invest),
					getResString(R.string.btn_ok), null, true,
					publicDialogHandler);
		} else {
			try {
				f = new Double(money).doubleValue();
			} catch (Exception ex) {
				ex.printStackTrace();
				f = 0.00F;
			}
		}
		return f;
	}

	// 计算我的投资收益
	private void cal() {
		// The text is parsed a second time for the request; it cannot change between the two calls
		// on the UI thread.
		if (checkInvestMoney()) {
			investCal(checkMoney());
		}
	}

	// 判断投资的金额是否合法
	private boolean checkInvestMoney() {
		String btnOKStr = getResString(R.string.btn_ok);
		String btnCancelStr = getResString(R.string.btn_cancel);
		// Checks run in order (positive, at least the minimum, at most the maximum, within the
		// balance) and the first failure shows its dialog. With limits 100 and 5000, 50 fails the
		// minimum and 6000 fails the maximum; with both limits still 0, every positive amount
		// fails the maximum.
		double f = checkMoney();
		if (f <= 0.00F) {
			// Empty text already produced the input dialog inside checkMoney, so only unparseable
			// or non-positive text reaches the dialog below.
			if (TextUtils.isEmpty(etInputMoney.getText())) {
				return false; // checkMoney has shown the dialog
			}
			SysDialog.show(mContext, null,
					getResString(R.string.input_invest), btnOKStr, null, true,
					publicDialogHandler);
			return false;
		}
		if (f < minInvest) {
			SysDialog.show(mContext, null,
					getResString(R.string.not_reach_start), btnOKStr, null,
					true, publicDialogHandler);
			return false;
		}
		if (f > maxInvest) {
			SysDialog.show(mContext, null,
					getResString(R.string.exceed_can_invest), btnOKStr, null,
					true, publicDialogHandler);
			return false;
		}
		// Only the balance dialog has a cancel button, and its confirm goes to the recharge screen
		// through rechargeHandler.
		// With no account reply (not yet, or cleared by an expired login) the server checks the balance.
		if (null != mUserAccountBean && mUserAccountBean.getBalance() < f) {
			SysDialog.show(mContext, null,
					getResString(R.string.balance_not_enough), btnOKStr,
					btnCancelStr, true, rechargeHandler);
			return false;
		} else {
			return true;
		}
	}

	// 投资收益计算
	private void investCal(double f) {
		// Closed again in both listeners below.
		SysProgress.show(this);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("loanId", loanId);
		// The amount is sent in plain decimal form, for example 1000 goes out as "1000.0".
		params.put("money", BigDecimal.valueOf(f).toPlainString());
		NetWorkApi netWorkApi = new NetWorkApi();
		netWorkApi.doReqHttpGet("/wdbservice/investCal", params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String networkResult) {
						// The array parser is used because the reply's result data is a list of
						// per-period rows.
						CommonResultArrayJsonParser parser = new CommonResultArrayJsonParser();
						mInvestCalListBean = (InvestCalListBean) parser.parse(
								networkResult, InvestCalListBean.class);
						if (null != mInvestCalListBean) {
							if (mInvestCalListBean.getResult_code().equals(
									NetConstValue.NET_CODE_SUCCESS)) {
								// 处理计算明细结果
								dealCalResult(mInvestCalListBean);
							} else {
								if (null != mInvestCalListBean) {
									AppGlobal.checkResultCode(mContext,
											mInvestCalListBean.getResult_code(),
											mInvestCalListBean.getResult_desc());
								}
							}
						}
						SysProgress.close();
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						SysProgress.close();
						SysToast.showToast(mContext,
								R.string.net_server_error);
						SystemLog.error("InvestRightNowActivity",
								"errorListener", error.getMessage());
					}

				});
	}

	// 处理收益计算结果
	private void dealCalResult(InvestCalListBean bean) {
		// Clearing and refilling the shared list keeps the adapter pointing at current rows; an
		// empty reply leaves the list empty.
		mListData.clear();
		mListData.addAll(bean.getResult_data());
		// The adapter is built on the shared mListData, so it shows whatever dealCalResult has put
		// there.
		if (null == mAdaper) {
			mListView.setAdapter(new CalResultAdapter(
					InvestRightNowActivity.this, mListData));
		} else {
			mAdaper.notifyDataSetChanged();
		}
	}

	// 立即投资
	private void invest(double f) {
		// The invest request is a full URL with user id, loan id and amount as query parameters,
		// appended in that order.
		StringBuffer sb = new StringBuffer();
		sb.append(NetConstValue.HOST_BASE_URL + "/wdbservice/invest");
		sb.append("?userId=" + AppGlobal.userId);
		sb.append("&loanId=" + loanId);
		// Same plain decimal form as investCal, for example "&money=1000.0".
		sb.append("&money=" + BigDecimal.valueOf(f).toPlainString());

		// The web screen is told to load the URL with GET and that it was opened from the invest
		// flow.
		Intent intent = new Intent(mContext, Html5DetailActivity.class);
		intent.putExtra("url", sb.toString());
		intent.putExtra("method", "get");
		intent.putExtra("fromInvest", true);
		// The request code 999 is what onActivityResult matches to handle the outcome.
		startActivityForResult(intent, 999);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK opens the user's investments and closes this screen, RESULT_CANCELED only
		// closes it, and any other code leaves the screen open.
		if (requestCode == 999) {
			switch (resultCode) {
			case RESULT_OK:
				// 投资成功以后跳转到我的投资
				Intent it = new Intent(mContext, MyInvestActivity.class);
				startActivity(it);
				finish();
				break;

			case RESULT_CANCELED:
				finish();
				break;

			default:
				break;
			}
		}
	}

	// 处理投资结果
	private void dealInvestResult(InvestBean bean) {
		// The status code is read from the bean's investId value; codes not matched below produce
		// no message at all.
		String code = bean.getInvestId();
		// 401/411-未登录或登录已失效
		if (NetConstValue.NET_CODE_USER_NOT_EXIST.equals(code) || NetConstValue.NET_CODE_USER_NOT_LOGIN.equals(code)) {
			SysDialog.show(this, null, getResString(R.string.not_login),
					getResString(R.string.btn_ok),
					getResString(R.string.btn_cancel), true, loginHandler);
		} else if ("415".equals(code)) {
			// 余额不足
			SysDialog.show(this, null,
					getResString(R.string.balance_not_enough),
					getResString(R.string.btn_ok),
					getResString(R.string.btn_cancel), true, rechargeHandler);
		} else if ("410".equals(code)) {
			// 标的不存在
			SysToast.showToast(mContext, R.string.project_not_exist);
		} else if ("413".equals(code)) {
			// 标的不在投资中
			SysToast.showToast(mContext, R.string.not_invest_status);
		} else if ("416".equals(code)) {
			// 投资金额不在剩余可投和起投之间
			String showMsg = String.format(
					getResString(R.string.between_start_max), minInvest,
					maxInvest);
			SysToast.showToast(mContext, showMsg);
		}
	}

	// 获取标的详情数据
	private void getDetailData() {
		// Unlike the other two requests, this one shows no progress indicator.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		params.put("loanId", loanId);
		params.put("investor", "1");
		NetWorkApi netWorkApi = new NetWorkApi();
		netWorkApi.doReqHttpGet("/wdbservice/loanInfo",
				params, new Response.Listener<String>() {

					@Override
					public void onResponse(String networkResult) {
						CommonJsonParser parser = new CommonJsonParser();
						mLoanInfoAllBean = (LoanInfoAllBean) parser.parse(
								networkResult, LoanInfoAllBean.class);
						// Replies that parse but report failure go to AppGlobal.checkResultCode; a
						// reply that does not parse is ignored.
						if (null != mLoanInfoAllBean
								&& mLoanInfoAllBean.getResult_code().equals(
										NetConstValue.NET_CODE_SUCCESS)) {
							dealNetData(mLoanInfoAllBean);
						} else {
							if (null != mLoanInfoAllBean) {
								AppGlobal.checkResultCode(mContext,
										mLoanInfoAllBean.getResult_code(),
										mLoanInfoAllBean.getResult_desc());
							}
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						SysToast.showToast(mContext,
								R.string.net_server_error);
						SystemLog.error("InvestRightNowActivity",
								"errorListener", error.getMessage());
					}

				});
	}

	// 处理网络请求返回的数据
	private void dealNetData(LoanInfoAllBean bean) {
		// The maximum becomes the loan's can-invest amount from the detail reply, so later checks
		// use the fetched values.
		minInvest = bean.getMinInvestMoney();
		maxInvest = bean.getCanInvestMoney();
		tvCanInvestMoney.setText(CommonUtil.double2Str(minInvest) + yuan
				+ " - " + CommonUtil.double2Str(maxInvest) + yuan);
	}

	// 计算结果适配器
	private class CalResultAdapter extends BaseAdapter {
		/**
		 * Holds the activity's list by reference, so changes made by dealCalResult show on the
		 * next redraw.
		 */
		private Context ctx;
		private ArrayList<InvestCalListBean.InvestCal> listData;

		public CalResultAdapter(Context context,
				ArrayList<InvestCalListBean.InvestCal> listData_) {
			ctx = context;
			listData = listData_;
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			// No item objects are exposed; rows are read by position from listData in getView.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated and its views cached in a ViewHolder tag only when no recycled
			// view is offered; recycled rows reuse the tag.
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ctx).inflate(
						R.layout.jisuan_list_item, null);
				holder.tvQishu = (TextView) convertView.findViewById(R.id.tv_qishu);
				holder.tvBenxi = (TextView) convertView.findViewById(R.id.tv_benxi);
				holder.tvBenjin = (TextView) convertView.findViewById(R.id.tv_benjin);
				holder.tvShouyi = (TextView) convertView.findViewById(R.id.tv_shouyi);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvQishu.setText(listData.get(position).getPeriod());
			// The principal-plus-interest column is the sum of the two fields before formatting,
			// for example interest 12.5 and corpus 1000 give 1012.5.
			holder.tvBenxi.setText(CommonUtil.double2Str(listData.get(position)
					.getInterest() + listData.get(position).getCorpus()));
			holder.tvBenjin.setText(CommonUtil.double2Str(listData.get(position)
					.getCorpus()));
			holder.tvShouyi.setText(CommonUtil.double2Str(listData.get(position)
					.getInterest()));
			return convertView;
		}
	}

	/**
	 * Caches a row's four text views so scrolling does not repeat findViewById.
	 */
	public static class ViewHolder {
		public TextView tvQishu;
		public TextView tvBenxi;
		public TextView tvBenjin;
		public TextView tvShouyi;
	}

	/**
	 * Shared by the balance dialog in checkInvestMoney and the balance case in dealInvestResult;
	 * only the confirm click acts, any other message is ignored.
	 */
	private Handler rechargeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SysDialog.DIALOG_CALLBACK_HANDLER_WHAT_OKCLICK:
				// 点击确定后跳转到充值界面
				Intent it = new Intent(mContext, RechargeRightnowActivity.class);
				startActivity(it);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Used by the not-logged-in dialog; a cancel click is ignored and the user stays on this
	 * screen.
	 */
	private Handler loginHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SysDialog.DIALOG_CALLBACK_HANDLER_WHAT_OKCLICK:
				// 点击确定后跳转到登录界面
				Intent it = new Intent(mContext, RegistLoginActivity.class);
				startActivity(it);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * A single listener serves the back, recharge, calculate and invest buttons and dispatches on
	 * the view id.
	 */
	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_header_back:
				finish();
				break;

			case R.id.btn_recharge:
				Intent it = new Intent(mContext, RechargeRightnowActivity.class);
				startActivity(it);
				break;

			case R.id.btn_shouyijisuan:
				cal();
				break;

			case R.id.btn_invest_rightnow:
				// The invest path runs the same validation as the calculation and sends the amount
				// parsed again from the same text.
				if (checkInvestMoney()) {
					invest(checkMoney());
				}
				break;

			default:
				break;
			}
		}

	};

}
