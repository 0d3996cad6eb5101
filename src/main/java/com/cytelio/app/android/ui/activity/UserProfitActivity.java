/*
 * Earnings screen with two tabs, pending repayment and already repaid, each a FragmentUserProfit
 * that learns its status from its arguments. buildData has to run before the adapter is set,
 * because MyAdapter reads the titles array and pagerItemList for its titles, its page count and
 * its pages. The PagerSlidingTabStrip binds to the ViewPager and copies each page change into
 * currentViewPositon, and setTabsValue sets its look. The pager then opens on the first tab.
 */
package com.cytelio.app.android.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cytelio.app.android.R;
import com.cytelio.app.android.ui.fgmt.FragmentUserProfit;
import com.cytelio.app.android.utils.DisplayUtil;
import com.cytelio.app.android.view.PagerSlidingTabStrip;

import java.util.ArrayList;

// 收益
public class UserProfitActivity extends AbstarctBaseActivity { 
	/**
	 * Fragment instances in tab order; index i pairs with titles[i].
	 */
	private ArrayList<FragmentUserProfit> pagerItemList = new ArrayList<FragmentUserProfit>();
	
	private PagerSlidingTabStrip tabs;
	private DisplayMetrics dm;
	private ViewPager mPager;
	private MyAdapter mAdapter;
	private String[] titles;
	/**
	 * Stays -1 until onCreate sets it to 0; after that the page-change listener keeps it at the
	 * selected tab.
	 */
	private int currentViewPositon = -1;
	
	private TextView tvTitle;
	private Button mBtnBack;
	
	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btn_header_back:
				finish();
				break;
			default:
				break;	
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_profit);
		tvTitle = (TextView) findViewById(R.id.tv_headerback_title);
		tvTitle.setText(R.string.user_profit_title);
		mBtnBack = (Button) findViewById(R.id.btn_header_back);
		mBtnBack.setOnClickListener(click);
		
		buildData();
		mPager = (ViewPager) findViewById(R.id.pager);
		mAdapter = new MyAdapter(getSupportFragmentManager());
		mPager.setAdapter(mAdapter);
		
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setViewPager(mPager);
		// The listener goes on the tab strip, which took over the pager through setViewPager
		// above, so page changes are delivered from there.
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentViewPositon = position;
				
			}	
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {					
			}		
			@Override
			public void onPageScrollStateChanged(int state) {		
			}
		});
		setTabsValue();	
		currentViewPositon = 0;
		mPager.setCurrentItem(currentViewPositon);	
	}
	
	private void buildData() {
		titles = new String[2];
		titles[0] = getResources().getString(R.string.user_profit_wait);
		titles[1] = getResources().getString(R.string.user_profit_already);
		
		FragmentUserProfit profit0 = new FragmentUserProfit();
		Bundle b0 = new Bundle();
		// status picks the repaying or complete records for the fragment; statusName is the
		// matching label.
		b0.putString("status", "repaying");
		b0.putString("statusName", "待回款");
		profit0.setArguments(b0);
		pagerItemList.add(profit0);
		
		FragmentUserProfit profit1 = new FragmentUserProfit();
		Bundle b1 = new Bundle();
		b1.putString("status", "complete");
		b1.putString("statusName", "已回款");
		profit1.setArguments(b1);
		pagerItemList.add(profit1);	
	}
	
	private void setTabsValue() {
		// The dp and sp sizes below are turned into pixels with these metrics; for example, 4dp at
		// density 2.0 gives an 8px indicator.
		dm = mContext.getResources().getDisplayMetrics();
		tabs.setShouldExpand(true);		
		// A color value of 0 is fully transparent ARGB, so no divider shows between tabs.
		tabs.setDividerColor(0);
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm));
		tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, dm));
		tabs.setIndicatorColor(mContext.getResources().getColor(R.color.color_00aaee));
		tabs.setSelectedTextColor(mContext.getResources().getColor(R.color.black));
		tabs.setTabBackground(0);
		tabs.setTabPaddingLeftRight(DisplayUtil.dip2px(mContext, 7));
	}
	
	/**
	 * FragmentPagerAdapter keeps the fragments it creates in the FragmentManager, so getItem is
	 * called for a position only while no fragment exists for it.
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
			Fragment fragment = null;
			// A position past the end falls back to the first fragment instead of throwing; with
			// two items, position 2 would return the pending tab.
			if(position < pagerItemList.size()){
				fragment = pagerItemList.get(position);
			}else{
				fragment = pagerItemList.get(0);
			}		
			return fragment;
		}			
	}
}
