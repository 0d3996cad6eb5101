/*
 * Shows a user's investment summary and a three-tab pager of investment records. The three totals
 * come from the launching intent's extras when all are present; otherwise a GET to the
 * user-account service fills them once the response arrives. buildData creates the tab titles and
 * one record fragment per status before the adapter is created. The adapter reads both lists by
 * position, so they must keep the same length and order. The tab strip is styled after it is bound
 * to the pager, and the first tab is selected at the end of onCreate.
 */
package com.cytelio.app.android.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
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
import com.cytelio.app.android.sys.SysToast;
import com.cytelio.app.android.ui.fgmt.FragmnetMyInvest;
import com.cytelio.app.android.utils.CommonUtil;
import com.cytelio.app.android.utils.DisplayUtil;
import com.cytelio.app.android.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 描述:个人投资记录
 */
public class MyInvestActivity extends AbstarctBaseActivity{
	private TextView tvTitle;
	private Button mBtnBack;
	
	private TextView tvHadInterest2;
	private TextView tvWaitInterest2;
	private TextView tvInvestTotal;
	
	/**
	 * Raw strings from the intent; a null or empty one causes a server fetch instead of showing
	 * the others.
	 */
	private String interest;
	private String waitInterest;
	private String investTotal;
	
	private MyAdapter mAdapter;
	private ViewPager mPager;
	private PagerSlidingTabStrip tabs;
	private DisplayMetrics dm;
	/**
	 * Index-aligned with pagerItemList: titles[i] labels the fragment at position i.
	 */
	private String[] titles;
	private ArrayList<FragmnetMyInvest> pagerItemList = new ArrayList<FragmnetMyInvest>();
	/**
	 * Stays -1 until onCreate selects the first tab; afterwards it follows the page the strip
	 * reports as selected.
	 */
	private int currentViewPositon = -1; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			interest = bundle.getString("interest");
			waitInterest = bundle.getString("waitInterest");
			investTotal = bundle.getString("investTotal");
		}
		
		setContentView(R.layout.activity_my_invest);
		
		tvTitle = (TextView)findViewById(R.id.tv_headerback_title);
		tvTitle.setText(R.string.my_invest);
		mBtnBack = (Button)findViewById(R.id.btn_header_back);
		mBtnBack.setOnClickListener(click);
		
		tvHadInterest2 = (TextView)findViewById(R.id.tv_had_interest2);
		tvWaitInterest2 = (TextView)findViewById(R.id.tv_wait_interest2);
		tvInvestTotal = (TextView)findViewById(R.id.tv_invest_total);
		// One missing value discards all three extras and fetches every total, so the three fields
		// always come from the same source.
		if(TextUtils.isEmpty(interest) || TextUtils.isEmpty(waitInterest) || TextUtils.isEmpty(investTotal)){
			getAccountInfo();
		}else{
			tvHadInterest2.setText(interest);
			tvWaitInterest2.setText(waitInterest);
			tvInvestTotal.setText(investTotal);
		}
		
		// Must run before the adapter is set, because getCount and getPageTitle read pagerItemList
		// and titles.
		buildData();
		// Initialize the instances of PagerSlidingTabStrip  
		mPager = (ViewPager)findViewById(R.id.pager);
		mAdapter = new MyAdapter(getSupportFragmentManager());
		mPager.setAdapter(mAdapter);
		
		tabs = (PagerSlidingTabStrip)findViewById(R.id.tabs);
		tabs.setViewPager(mPager); 
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				currentViewPositon = position;
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		
		// Styling is applied to the strip after setViewPager has bound it to the pager.
		setTabsValue();
		currentViewPositon = 0;
		mPager.setCurrentItem(currentViewPositon);
	}
	
	private void buildData(){
		// Three statuses in tab order: the first tab gets "bid_success", the second "complete" and
		// the third "repaying".
		titles = new String[3];
		titles[0] = getResources().getString(R.string.wait_done);
		titles[1] = getResources().getString(R.string.has_close);
		titles[2] = getResources().getString(R.string.refunding);
		
		// Each fragment receives its status code and matching title through its arguments bundle,
		// which the framework keeps when the fragment is recreated.
		FragmnetMyInvest invest = new FragmnetMyInvest();
		Bundle b = new Bundle();
		//进行中的，已成功
		b.putString("status", "bid_success");
		b.putString("statusName", titles[0]);
		invest.setArguments(b);
		pagerItemList.add(invest);
		FragmnetMyInvest invest2 = new FragmnetMyInvest();
		Bundle b2 = new Bundle();
		//已平仓
		b2.putString("status", "complete");
		b2.putString("statusName", titles[1]);
		invest2.setArguments(b2);
		pagerItemList.add(invest2);
		FragmnetMyInvest invest3 = new FragmnetMyInvest();
		Bundle b3 = new Bundle();
		//回款中，正常回款
		b3.putString("status", "repaying");
		b3.putString("statusName", titles[2]);
		invest3.setArguments(b3);
		pagerItemList.add(invest3);
	}
	
	private void setTabsValue() {  
		// 设置Tab底部线的高度
		dm = mContext.getResources().getDisplayMetrics();
		tabs.setShouldExpand(true);
		tabs.setDividerColor(Color.parseColor("#ffdcdcdc"));
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(        
			TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(        
			TypedValue.COMPLEX_UNIT_DIP, 4, dm));
		tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, dm));
		tabs.setIndicatorColor(mContext.getResources().getColor(R.color.color_00aaee));
		tabs.setSelectedTextColor(mContext.getResources().getColor(R.color.black));
		tabs.setTabBackground(0);
		tabs.setTabPaddingLeftRight(DisplayUtil.dip2px(mContext, 7)); 
	}
	
	/**
	 * Serves the prebuilt fragments; FragmentPagerAdapter calls getItem only when the fragment
	 * manager does not already hold a fragment for that position.
	 */
	public class MyAdapter extends FragmentPagerAdapter {
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
		
		@Override
		public int getCount() {
			return pagerItemList.size();
		}
		
		@Override
		public Fragment getItem(int position) {
			Fragment f;
			// A position at or past the list size falls back to the first fragment instead of
			// throwing.
			if(position < pagerItemList.size()){
				f = pagerItemList.get(position);
			}else{
				f = pagerItemList.get(0);
			}
			return f;
		}
	}
	
	/**
	 * 获取用户账号概要
	 */
	private void getAccountInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId",AppGlobal.userId);
		NetWorkApi netWorkApi = new NetWorkApi();
		// The request is asynchronous and the views are set in the listener, so the summary stays
		// blank until the response arrives.
		netWorkApi.doReqHttpGet("/wdbservice/userAccount", params, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					CommonJsonParser parser = new CommonJsonParser();
					UserAccountBean mUserAccountBean = (UserAccountBean) parser.parse(response, UserAccountBean.class);
					if (mUserAccountBean != null) {
						if (mUserAccountBean.getResult_code().equals(NetConstValue.NET_CODE_SUCCESS)) {
	            			dealAccountInfo(mUserAccountBean);
	            		}else if (mUserAccountBean != null){
	            			// A non-success result code is passed to the shared handler together
	            			// with the server's description.
	            			AppGlobal.checkResultCode(mContext,mUserAccountBean.getResult_code(),mUserAccountBean.getResult_desc());
	            		}
					}
				}
			},new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// After a failed request the three totals stay empty.
					SysToast.showToast(mContext, R.string.net_server_error);
					SystemLog.error("MyInvestActivity", "errorListener", error.getMessage());
				}
			});
	}
	
	private void dealAccountInfo(UserAccountBean bean){
		// Earned is received interest plus coupon income, e.g. 12.5 + 3.0 gives 15.5 before
		// double2Str formats it.
		tvHadInterest2.setText(CommonUtil.double2Str(bean.getRecvInterest() + bean.getCouponIncome()));
		// Pending combines unreceived interest with coupon income still to come.
		tvWaitInterest2.setText(CommonUtil.double2Str(bean.getUnrecvInterest() + bean.getWaitCouponIncome()));
		// The total shows only the value from getUnrecvCorpus, with no interest added.
		tvInvestTotal.setText(CommonUtil.double2Str(bean.getUnrecvCorpus()));
	}
	
	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the header back button uses this listener.
			switch (v.getId()) {
			case R.id.btn_header_back:
				finish();
				break;
			default:
				break;
			}
		}
	};
}
