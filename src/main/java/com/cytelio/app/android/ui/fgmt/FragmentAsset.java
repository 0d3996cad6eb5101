/*
 * Shows the signed-in user's asset summary and routes taps to the detail, recharge, withdraw and
 * coupon screens. Each time the tab becomes visible, checkLoginStatus either sends the user to the
 * login screen or requests the account data and the unused-coupon count. The account response is
 * kept in mUserAccountBean, which several tap handlers need before they act. A flag set by
 * onActivityResult makes the next visibility check after the login screen switch MainActivity back
 * to its previous tab instead of loading data.
 */
package com.cytelio.app.android.ui.fgmt;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cytelio.app.android.R;
import com.cytelio.app.android.helper.AppGlobal;
import com.cytelio.app.android.log.SystemLog;
import com.cytelio.app.android.net.NetConstValue;
import com.cytelio.app.android.net.NetWorkApi;
import com.cytelio.app.android.net.bean.CouponTypeListBean;
import com.cytelio.app.android.net.bean.UserAccountBean;
import com.cytelio.app.android.net.parser.CommonJsonParser;
import com.cytelio.app.android.sys.SysToast;
import com.cytelio.app.android.ui.activity.Html5DetailActivity;
import com.cytelio.app.android.ui.activity.MainActivity;
import com.cytelio.app.android.ui.activity.MyCouponTypeListActivity;
import com.cytelio.app.android.ui.activity.MyDemandAccoutActivity;
import com.cytelio.app.android.ui.activity.MyInvestActivity;
import com.cytelio.app.android.ui.activity.MyMoneyActivity;
import com.cytelio.app.android.ui.activity.RechargeRightnowActivity;
import com.cytelio.app.android.ui.activity.RegistLoginActivity;
import com.cytelio.app.android.ui.activity.UserProfitActivity;
import com.cytelio.app.android.ui.activity.WithDrawActivity;
import com.cytelio.app.android.utils.CommonUtil;

import java.util.HashMap;

public class FragmentAsset extends BaseFragment {

	private View rootView;
	private TextView tvTitle;
	
	private TextView tvAssetMobile;
	private TextView tvHuifuAccount;//汇付余额账户
	private TextView tvCanUseBalance;
	private TextView tvAssetForzen;
	private TextView tvAssetCurrent;
	private TextView tvAssetRegular;
	private RelativeLayout rlHuifuAccount;
	private RelativeLayout rlAssetMyMoney;
	private RelativeLayout rlAssetWdhq;
	private RelativeLayout rlAssetMyInvest;
	private RelativeLayout rlAssetWdhk;
	private RelativeLayout rlAssetWdyhj;
	private TextView tvYhqUsed;

	/**
	 * Last parsed account response; the withdraw, my-money and my-invest taps do nothing while it
	 * is null.
	 */
	private UserAccountBean  mUserAccountBean;
	
	/**
	 * Set when the login screen returns and consumed by the next checkLoginStatus.
	 */
	private boolean backFromRegistLogin = false;

	@Override
	public View onCreateLocalView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fgmt_asset, null);
		tvTitle = (TextView) rootView.findViewById(R.id.tv_header_normal_title);
		tvTitle.setText(R.string.asset_title);
		// This screen reuses the normal header but hides its right button.
		Button btnCollection = (Button) rootView.findViewById(R.id.btn_header_normal_right);
		btnCollection.setVisibility(View.GONE);
		
		tvAssetMobile = (TextView) rootView.findViewById(R.id.tv_asset_mobile);
		tvHuifuAccount = (TextView) rootView.findViewById(R.id.tv_huifu_account);
		tvCanUseBalance = (TextView) rootView.findViewById(R.id.tv_can_use_balance);
		tvAssetForzen = (TextView) rootView.findViewById(R.id.tv_asset_forzen);
		tvAssetCurrent = (TextView) rootView.findViewById(R.id.tv_asset_current);
		tvAssetRegular = (TextView) rootView.findViewById(R.id.tv_asset_regular);
		rlHuifuAccount = (RelativeLayout) rootView.findViewById(R.id.rl_huifu_account);
		rlHuifuAccount.setOnClickListener(click);
		rlAssetMyMoney = (RelativeLayout) rootView.findViewById(R.id.rl_asset_wdzj);
		rlAssetMyMoney.setOnClickListener(click);
		rlAssetWdhq = (RelativeLayout) rootView.findViewById(R.id.rl_asset_wdhq);
		rlAssetWdhq.setOnClickListener(click);
		rlAssetMyInvest = (RelativeLayout) rootView.findViewById(R.id.rl_asset_wdtz);
		rlAssetMyInvest.setOnClickListener(click);
		rlAssetWdhk = (RelativeLayout) rootView.findViewById(R.id.rl_asset_wdhk);
		rlAssetWdhk.setOnClickListener(click);
		rlAssetWdyhj = (RelativeLayout) rootView.findViewById(R.id.rl_asset_wdyhj);
		rlAssetWdyhj.setOnClickListener(click);
		tvYhqUsed = (TextView) rootView.findViewById(R.id.tv_yhq_used);
		Button btnRecharge = (Button) rootView.findViewById(R.id.btn_recharge);
		btnRecharge.setOnClickListener(click);
		Button btnDraw = (Button) rootView.findViewById(R.id.btn_draw);
		btnDraw.setOnClickListener(click);
		
		return rootView;
	}

	@Override
	protected void dealWithNet() {
		getNetData();
	}
	
	/**
	 * One listener serves all rows and both buttons, dispatching on view id; ids not listed fall
	 * through to nothing.
	 */
	private View.OnClickListener click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.btn_recharge: {
				Intent it3 = new Intent(mContext, RechargeRightnowActivity.class);
				startActivity(it3);
				break;
			}
			case R.id.btn_draw:
				// Withdraw passes the balance and usable money as raw numbers, whereas the
				// my-money row below passes them as strings from double2Str.
				if(null!=mUserAccountBean){
					Intent it9 = new Intent(mContext, WithDrawActivity.class);
					it9.putExtra("balance", mUserAccountBean.getBalance());
					it9.putExtra("useableBalance", mUserAccountBean.getUsableMoney());
					startActivity(it9);
				}
				break;
			case R.id.rl_huifu_account:
				
				// Without a real name the user is first asked to authenticate; otherwise the
				// linked account login page opens as a GET with the global user id.
				if(TextUtils.isEmpty(AppGlobal.userRealName)){
					showAuthenticationDialog();
				}else{
					String authenUrl = "/wdbservice/loginHF?userId="+AppGlobal.userId;
					String authenticationUlr = NetConstValue.HOST_BASE_URL + authenUrl;
					Intent it3 = new Intent(mContext, Html5DetailActivity.class);
					it3.putExtra("url", authenticationUlr);
					it3.putExtra("method", "get");
					startActivity(it3);
				}
				break;
			case R.id.rl_asset_wdzj:
				if(null!=mUserAccountBean){
					Intent it = new Intent(mContext, MyMoneyActivity.class);
					it.putExtra("balance", CommonUtil.double2Str(mUserAccountBean.getBalance()));//余额
					it.putExtra("usableMoney", CommonUtil.double2Str(mUserAccountBean.getUsableMoney()));//可用余额
					it.putExtra("frozenMoney", CommonUtil.double2Str(mUserAccountBean.getFrozenMoney()));//冻结金额
					startActivity(it);
				}
					
				break;
				
			case R.id.rl_asset_wdhq:
				Intent it5 = new Intent(mContext, MyDemandAccoutActivity.class);
				startActivity(it5);
				break;
				
			case R.id.rl_asset_wdtz:
				if(null!=mUserAccountBean){
					Intent it2 = new Intent(mContext, MyInvestActivity.class);
					// Accumulated income adds received interest and coupon income, and pending
					// income adds unreceived interest and pending coupon income; for example, 10.5
					// received plus 2 coupon gives 12.5 before double2Str.
					it2.putExtra("interest", CommonUtil.double2Str(mUserAccountBean.getRecvInterest()+mUserAccountBean.getCouponIncome()));//累计收益
					it2.putExtra("waitInterest", CommonUtil.double2Str(mUserAccountBean.getUnrecvInterest()+mUserAccountBean.getWaitCouponIncome()));//待收收益
					it2.putExtra("investTotal", CommonUtil.double2Str(mUserAccountBean.getUnrecvCorpus()));//投资总额
					startActivity(it2);
				}
				break;
			case R.id.rl_asset_wdhk:
				Intent it4 = new Intent(mContext, UserProfitActivity.class);
				startActivity(it4);
				break;
			case R.id.rl_asset_wdyhj:
				Intent it7 = new Intent(mContext, MyCouponTypeListActivity.class);
				startActivity(it7);
				break;
				
			default:
				break;
			}
		}
	};
	
	@Override
	protected void dealWithoutNet() {

	}

	private void getNetData(){
	}
	
	
	/**
	 * Fetches the account for the global user id. A success code renders the data. A
	 * user-not-exist or not-logged-in code opens the login screen, drops the bean and clears the
	 * stored user info. Any other code is reported through AppGlobal.checkResultCode, and the
	 * previous bean is restored so taps keep the last good data. A response that parses to null
	 * leaves the field null.
	 */
	private void getUserAccount(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", AppGlobal.userId);
		NetWorkApi netWorkApi = new NetWorkApi();
		netWorkApi.doReqHttpGet("/wdbservice/userAccount", params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						CommonJsonParser parser = new CommonJsonParser();
						// Kept so that a failed result code can be rolled back to it.
						UserAccountBean lastAccount = mUserAccountBean;
						mUserAccountBean = (UserAccountBean) parser.parse(response, UserAccountBean.class);	
						if(null!=mUserAccountBean){
							if(mUserAccountBean.getResult_code().equals(NetConstValue.NET_CODE_SUCCESS)){
								dealNetData(mUserAccountBean);
							}else{
								if(mUserAccountBean.getResult_code().equals(NetConstValue.NET_CODE_USER_NOT_EXIST)
											||mUserAccountBean.getResult_code().equals(NetConstValue.NET_CODE_USER_NOT_LOGIN)){
									gotoRegistLogin();
									mUserAccountBean=null;
									clearUserInfo();
								}else{
									//统一处理错误...
									if(mUserAccountBean!=null){
										AppGlobal.checkResultCode(mContext,mUserAccountBean.getResult_code(),mUserAccountBean.getResult_desc());
									}
									mUserAccountBean = lastAccount;
								}
							}
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A transport failure only toasts and logs; mUserAccountBean keeps its
						// previous value.
						SysToast.showToast(mContext, R.string.net_server_error);
						SystemLog.error("FragmentAsset", "errorListener", error.getMessage());
						dealWithoutNet();
					}
				});
	}
	
	
	private void dealNetData(UserAccountBean ast){
		if(null!=ast){
			// Greets the user by real name, falling back to the mobile number when the real name
			// is empty.
			String name = TextUtils.isEmpty(ast.getRealName())?ast.getMobileNumber():ast.getRealName();
			tvAssetMobile.setText(CommonUtil.getMoringNonnEventing()+", "+name);
			tvHuifuAccount.setText(CommonUtil.bulidAccountMiddleStars(ast.getHfAccount()));
			tvCanUseBalance.setText(CommonUtil.double2Str(ast.getUsableMoney()));
			tvAssetForzen.setText(CommonUtil.double2Str(ast.getFrozenMoney()));
			// Current holdings are deposit money plus its interest; regular holdings add
			// unreceived principal, unreceived interest and pending coupon income, so 1000 + 35 +
			// 5 passes 1040 to double2Str.
			tvAssetCurrent.setText(CommonUtil.double2Str(ast.getCurrentDepositMoney()+ast.getCurrentDepositInterest()));
			tvAssetRegular.setText(CommonUtil.double2Str(ast.getUnrecvCorpus()+ast.getUnrecvInterest()+ast.getWaitCouponIncome()));
		}
	}
	
	
	
	private boolean dealErrorResponse(){
		return false;
	
	}

	@Override
	public void onResume() {
		super.onResume();
		SystemLog.debug("FragmentAsset", "onResume", "onResume");
		// Refreshes only when MainActivity's checked tab index is 2, so resuming while another tab
		// is selected does nothing here; the cast assumes the host is MainActivity.
		if(((MainActivity)getActivity()).getCheckedRbIndex()==2){
			checkLoginStatus();
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		SystemLog.error("FragmentHome", "onHiddenChanged", "hidden = "+hidden);
		// Becoming visible re-runs the login check, so every switch to this tab fetches the
		// account and the coupon count again.
		if(!hidden){
			checkLoginStatus();
		}
	}
	
	private void checkLoginStatus(){
		// Example: a logged-out user opens the tab and gotoRegistLogin starts the login screen.
		// Its return sets the flag, and the next check clears the flag and sends MainActivity back
		// to the last tab instead of fetching.
		if(backFromRegistLogin){
			backFromRegistLogin = false;
			((MainActivity)getActivity()).gotoLastTab();
		}else{
			if(checkLogin()){
				getUserAccount();
				getCouponData();
			}else{
				gotoRegistLogin();
			}
		}
	}
	
	/**
	 * onActivityResult matches request code 999; the fromAsset extra tells the login activity
	 * which screen opened it.
	 */
	private void gotoRegistLogin(){
		Intent it = new Intent(mContext, RegistLoginActivity.class);
		it.putExtra("fromAsset", true);
		startActivityForResult(it, 999);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result for 999 sets the flag whatever the result code, including a cancelled login.
		if (requestCode == 999) {
			backFromRegistLogin = true;
		} 
	}
	
	/**
	 * Requests the first page of unused coupons with a length of 5, but only the total is used: it
	 * fills the unuse format string, so a total of 12 is inserted as the text 12.
	 */
	private void getCouponData(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", AppGlobal.userId);
		params.put("status", "unused");
		params.put("page", "1");
		params.put("length", "5");
		NetWorkApi netWorkApi = new NetWorkApi();
		netWorkApi.doReqHttpGet("/wdbservice/couponListByGroup", params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						CommonJsonParser parser = new CommonJsonParser();
						CouponTypeListBean mCouponTypeListBean = (CouponTypeListBean) parser.parse(response, CouponTypeListBean.class);	
						if(mCouponTypeListBean!=null){
							if(mCouponTypeListBean.getResult_code().equals(NetConstValue.NET_CODE_SUCCESS)){
								tvYhqUsed.setText(String.format(mContext.getResources().getString(R.string.unuse),mCouponTypeListBean.getTotal()+""));
							}
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A failure only toasts and logs; the coupon count text keeps what it
						// showed before.
						SysToast.showToast(mContext, R.string.net_server_error);
						SystemLog.error("FragmentAsset", "errorListener", error.getMessage());
					}
				});
	}
	
}
