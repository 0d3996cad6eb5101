/*
 * Shows one loan listing: the id, name and type extras select it, a GET to /wdbservice/loanInfo
 * fills the figures, and the bottom button then sends the user to the invest form, login,
 * real-name verification or the account screen. When the id equals AppGlobal.currentId the listing
 * counts as the current product, and a second request to /wdbservice/CurrentDepositSysTotal fills
 * the deadline slot with an interest total. Both requests answer through callbacks, so
 * mLoanInfoAllBean stays null until a detail response is parsed. Every click branch that reads it
 * checks for null first.
 */
package com.cytelio.app.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cytelio.app.android.R;
import com.cytelio.app.android.helper.AppGlobal;
import com.cytelio.app.android.log.SystemLog;
import com.cytelio.app.android.net.NetConstValue;
import com.cytelio.app.android.net.NetWorkApi;
import com.cytelio.app.android.net.bean.CurrentDepositSysTotalBean;
import com.cytelio.app.android.net.bean.LoanInfoAllBean;
import com.cytelio.app.android.net.parser.CommonJsonParser;
import com.cytelio.app.android.sys.SysDialog;
import com.cytelio.app.android.sys.SysToast;
import com.cytelio.app.android.utils.CommonUtil;

import java.text.SimpleDateFormat;
import java.util.HashMap;

/***
 * 标的详情
 * 
 * 
 */
public class ProjectDetailActivity extends AbstarctBaseActivity {

	private TextView tvTitle;
	private Button mBtnBack;
	
	private TextView tvCanInvertMoney;
	private TextView tvHadSell;
	private TextView tvInvertSum;
	private TextView tvRate1;
	private TextView tvRate2;
	private TextView tvAdd;
	private TextView tvPercent;
	private TextView tvRepayTimeUnit;
	private TextView tvStartInvertMoney;
	private TextView tvPeopleCountHadBuy;
	private TextView tvInvertDeadline;
	
	private ProgressBar progressBar;
	
	private RelativeLayout rlInvertList;
	private RelativeLayout rlProjectIntro;
	private RelativeLayout rlRiskControl;
	private Button btnInvertNow;
	
	/**
	 * Last parsed detail response. It is set even when its result code reports failure, so being
	 * non-null does not by itself mean the screen was filled.
	 */
	private LoanInfoAllBean mLoanInfoAllBean;
	private CurrentDepositSysTotalBean mCurrentDepositSysTotalBean;
	
	private String id; // 标ID
	private String name; // 标名称
	private String type; //标种类
	
	/**
	 * True when the opened listing id matches AppGlobal.currentId. It is decided once in onCreate
	 * and read by dealNetData to swap the deadline line for the earnings label.
	 */
	private boolean isCurrent = false;
	/**
	 * Formats the publish time shown on the button while the listing waits for fundraising, as
	 * year-month-day-hour:minute.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm");
	
	/**
	 * One listener is shared by the back button, the three detail rows and the invest button, and
	 * it dispatches on the view id.
	 */
	private View.OnClickListener click = new View.OnClickListener() {
		public void onClick(View view) {
			Intent intent;
			switch (view.getId()) {
			case R.id.btn_header_back:
				finish();
				break;
			case R.id.rl_people_had_buy:
				// Nothing to open until the detail has arrived.
				if(mLoanInfoAllBean == null) break;
				intent = new Intent(mContext, InvertListActivity.class);
				// The invest list gets getUserId(), while the intro row below passes
				// getRealUserId().
				intent.putExtra("loanId", mLoanInfoAllBean.getId());
				intent.putExtra("userId", mLoanInfoAllBean.getUserId());
				startActivity(intent);
				break;
			case R.id.rl_porject_intro:
				if(mLoanInfoAllBean == null) break;
				intent = new Intent(mContext, ProjectIntroduceActivity.class);
				// ProjectIntroduceActivity reads these three extras by the same keys and queries
				// borrower info with this user id.
				intent.putExtra("userId", mLoanInfoAllBean.getRealUserId());
				intent.putExtra("typeName", mLoanInfoAllBean.getTypeName());
				intent.putExtra("description", mLoanInfoAllBean.getDescription());
				startActivity(intent);
				break;
			case R.id.rl_risk_control:
				if(mLoanInfoAllBean == null) break;
				intent = new Intent(mContext, RiskControlActivity.class);
				intent.putExtra("loanId", mLoanInfoAllBean.getId());
				intent.putExtra("lawDescription", mLoanInfoAllBean.getLawDescription());
				intent.putExtra("riskDescription", mLoanInfoAllBean.getRiskDescription());
				startActivity(intent);
				break;
			case R.id.btn_invest_rightnow:
				if(mLoanInfoAllBean != null){
					// Decision order for the button: the current product goes straight to the
					// account screen, and a fully sold listing only shows a notice dialog.
					// Anything else must pass the login check and then the real-name check before
					// the invest form opens.
					if(mLoanInfoAllBean.getId().equals(AppGlobal.currentId)){
						intent = new Intent(mContext, MyDemandAccoutActivity.class);
						startActivity(intent);
					}else if(!mLoanInfoAllBean.getId().equals(AppGlobal.currentId) && (mLoanInfoAllBean.getFinishRate()*100) == 100){
						SysDialog.show(mContext, null, getResources().getString(R.string.finish), getResources().getString(R.string.btn_ok), getResString(R.string.btn_cancel), true, new Handler());
					}else{
						// checkLogin() and checkRealName() come from the base activity. A failed
						// login check opens RegistLoginActivity, and a failed real-name check
						// shows the authentication dialog instead.
						if(checkLogin()){
							if(checkRealName()){
								if(mLoanInfoAllBean.getId().equals(AppGlobal.currentId)){
									intent = new Intent(mContext, MyDemandAccoutActivity.class);
									startActivity(intent);
								}else{
					    			intent = new Intent(mContext, InvestRightNowActivity.class);
					    			intent.putExtra("loanId", mLoanInfoAllBean.getId());
					    			intent.putExtra("minInvest", mLoanInfoAllBean.getMinInvestMoney());
					    			// The invest form gets the minimum investment as its lower
					    			// limit and the listing's remaining investable amount as its
					    			// upper limit.
					    			intent.putExtra("maxInvest", mLoanInfoAllBean.getCanInvestMoney());
					    			startActivity(intent);
								}
					    	}else{
					    		showAuthenticationDialog();
					    	}						
						}else{
							intent = new Intent(mContext, RegistLoginActivity.class);
							startActivity(intent);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All three extras feed the loanInfo request; name is also used for the title.
		id = getIntent().getStringExtra("id");
		name = getIntent().getStringExtra("name");
		type = getIntent().getStringExtra("type");
		// Without an id the listing is never treated as current, and only the detail request is
		// made.
		if(id != null)
		if(id.equals(AppGlobal.currentId)){
			isCurrent = true;
		}
		setContentView(R.layout.activity_project_detail);
		
		tvTitle = (TextView) findViewById(R.id.tv_headerback_title);
		tvTitle.setText(name);
		mBtnBack = (Button) findViewById(R.id.btn_header_back);
		mBtnBack.setOnClickListener(click);
		
		tvCanInvertMoney = (TextView) findViewById(R.id.tv_can_invert_money);
		tvHadSell = (TextView) findViewById(R.id.tv_had_sell);
		tvInvertSum = (TextView) findViewById(R.id.tv_invert_sum);
		tvRate1 = (TextView) findViewById(R.id.tv_rate1);
		tvRate2 = (TextView) findViewById(R.id.tv_rate2);
		tvAdd = (TextView) findViewById(R.id.tv_add);
		tvPercent = (TextView) findViewById(R.id.tv_percent);
		tvRepayTimeUnit = (TextView) findViewById(R.id.tv_repay_time_unit);
		tvInvertDeadline = (TextView) findViewById(R.id.tv_detail_invert_deadline);
		tvStartInvertMoney = (TextView) findViewById(R.id.tv_start_invert_money);
		tvPeopleCountHadBuy = (TextView) findViewById(R.id.tv_people_count_had_buy);
		progressBar = (ProgressBar) findViewById(R.id.pbProgress);		
		rlInvertList = (RelativeLayout) findViewById(R.id.rl_people_had_buy);
		rlInvertList.setOnClickListener(click);
		rlProjectIntro = (RelativeLayout) findViewById(R.id.rl_porject_intro);
		rlProjectIntro.setOnClickListener(click);
		rlRiskControl = (RelativeLayout) findViewById(R.id.rl_risk_control);
		rlRiskControl.setOnClickListener(click);
		btnInvertNow = (Button) findViewById(R.id.btn_invest_rightnow);
		btnInvertNow.setOnClickListener(click);
		// The button stays disabled until dealNetData decides from the listing status.
		btnInvertNow.setEnabled(false);
		// The two requests are independent and write different views. dealNetData leaves
		// tvInvertDeadline alone for the current product, and getCurrentData fills it.
		getDetailData();
		if(isCurrent){
			getCurrentData();
		}
	}
	
	/**
	 * Requests the listing detail with type, loanId and investor=1. A success code passes the bean
	 * to dealNetData, and any other parsed code goes to AppGlobal.checkResultCode; a response the
	 * parser returns null for produces no message.
	 */
	private void getDetailData(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		params.put("loanId", id);
		params.put("investor", "1");
		NetWorkApi netWorkApi = new NetWorkApi();
		netWorkApi.doReqHttpGet("/wdbservice/loanInfo", params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				CommonJsonParser parser = new CommonJsonParser();
				mLoanInfoAllBean = (LoanInfoAllBean) parser.parse(response, LoanInfoAllBean.class);
				if(mLoanInfoAllBean!=null && mLoanInfoAllBean.getResult_code().equals(NetConstValue.NET_CODE_SUCCESS)){
					dealNetData(mLoanInfoAllBean);
				}else{
					if(mLoanInfoAllBean!=null){
						AppGlobal.checkResultCode(mContext, mLoanInfoAllBean.getResult_code(), mLoanInfoAllBean.getResult_desc());
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Transport failures only toast and log, so the button stays disabled and the
				// views keep their layout values.
				SysToast.showToast(mContext, R.string.net_server_error);
				SystemLog.error("ProjectDetailActivity", "errorListener", error.getMessage());
			}
		});
	}
	
	/**
	 * The sold fraction and the rates arrive as fractions and are multiplied by 100 for display.
	 * For example, a finishRate of 0.375 becomes 37.5 in the sold text and a progress of 37 after
	 * the int cast truncates.
	 */
	private void dealNetData(LoanInfoAllBean bean){
		tvCanInvertMoney.setText(CommonUtil.double2Str(bean.getCanInvestMoney()));
		tvHadSell.setText(String.format(getResources().getString(R.string.had_sell), CommonUtil.double2Str2(bean.getFinishRate()*100))+"%");
		progressBar.setProgress((int) (bean.getFinishRate()*100));
		tvInvertSum.setText(String.format(getResources().getString(R.string.invert_sum), CommonUtil.double2Str(bean.getLoanMoney())));
		tvRate1.setText(CommonUtil.double2Str2(bean.getRate()*100));//转换规则
		// With a zero bonus rate the plus sign, the bonus figure and its percent sign are hidden
		// together, leaving only the base rate.
		if(bean.getAddRate() == 0){
			tvRate2.setVisibility(View.GONE);
			tvAdd.setVisibility(View.GONE);
			tvPercent.setVisibility(View.GONE);
		}else{
			tvAdd.setVisibility(View.VISIBLE);
			tvPercent.setVisibility(View.VISIBLE);
			tvRate2.setVisibility(View.VISIBLE);
			tvRate2.setText(CommonUtil.double2Str2(bean.getAddRate()*100));
		}
		// For the current product the unit line becomes the earnings label, and tvInvertDeadline
		// is left for getCurrentData to fill.
		if(isCurrent){
			tvRepayTimeUnit.setText(R.string.for_user_earnings);
		}else{
		tvRepayTimeUnit.setText(String.format(getResources().getString(R.string.invert_deadline), bean.getRepayTimeUnit()));
		tvInvertDeadline.setText(""+bean.getDeadline());		
		}
		tvStartInvertMoney.setText(CommonUtil.double2Str(bean.getMinInvestMoney()));
		tvPeopleCountHadBuy.setText(String.valueOf(bean.getInvestorNum()));
		// Only the waiting_fundraising status keeps the button disabled and replaces its label
		// with the start time. Every other status enables it, including sold-out listings, which
		// the click handler turns into a dialog.
		if(bean.getStatus().equals("waiting_fundraising")){
			btnInvertNow.setEnabled(false);
			btnInvertNow.setText("开始时间:"+sdf.format(bean.getPublishTime()));
			btnInvertNow.setBackgroundResource(R.mipmap.btn_bg_red_focus);
		}else{
			btnInvertNow.setEnabled(true);
		}
	}

	/**
	 * Fetches the current-deposit total with no parameters and shows its interest total, followed
	 * by the R.string.yuan text, in the deadline slot. Result codes and errors are handled as in
	 * getDetailData.
	 */
	private void getCurrentData(){
		HashMap<String, String> params = new HashMap<String, String>();
		NetWorkApi netWorkApi = new NetWorkApi();
		netWorkApi.doReqHttpGet("/wdbservice/CurrentDepositSysTotal", params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				CommonJsonParser parser = new CommonJsonParser();
				mCurrentDepositSysTotalBean = (CurrentDepositSysTotalBean) parser.parse(response, CurrentDepositSysTotalBean.class);
				if(mCurrentDepositSysTotalBean!=null && mCurrentDepositSysTotalBean.getResult_code().equals(NetConstValue.NET_CODE_SUCCESS)){
					tvInvertDeadline.setText(CommonUtil.double2Str(mCurrentDepositSysTotalBean.getInterestTotal())+getResString(R.string.yuan));
				}else{
					if(mCurrentDepositSysTotalBean!=null){
						AppGlobal.checkResultCode(mContext, mCurrentDepositSysTotalBean.getResult_code(), mCurrentDepositSysTotalBean.getResult_desc());
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				SysToast.showToast(mContext, R.string.net_server_error);
				SystemLog.error("ProjectDetailActivity", "errorListener", error.getMessage());
			}
		});
	}
	
}
