/*
 * Shows the demand-account detail screen. Three amounts passed in the Intent are formatted into
 * header fields, and below them a ViewPager with a sliding tab strip holds transaction-list
 * fragments. buildData fills the fragment list and titles before the adapter is attached, since
 * the adapter reads both. The tab strip is then bound to the pager and styled, and the first page
 * is selected. Only one fragment is built, with typeId "current_all".
 */
package com.cytelio.app.android.ui.activity;

import android.graphics.Color;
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
import com.cytelio.app.android.ui.fgmt.FragmnetDemandDealDetail;
import com.cytelio.app.android.utils.CommonUtil;
import com.cytelio.app.android.utils.DisplayUtil;
import com.cytelio.app.android.view.PagerSlidingTabStrip;

import java.util.ArrayList;

/*
 * 活期交易明细
 */
public class DemandDealDetailActivity extends AbstarctBaseActivity {
	private TextView tvTitle;
	private Button mBtnBack;
	private TextView tvBalance3;
	private TextView tvZaitoubenjin;
	private TextView tvZaitoushouyi;
	/**
	 * These come from the "balance", "currentDepositMoney" and "currentDepositInterest" extras and
	 * default to 0 when absent or when no extras are passed.
	 */
	private double balance ;
	private double currentDepositMoney ;
	private double currentDepositInterest ;
	private ViewPager mPager;
	private PagerSlidingTabStrip tabs;
	/**
	 * Has room for four titles, but getCount follows pagerItemList, so only as many titles are
	 * read as there are fragments. Each added fragment needs a title at the same index.
	 */
	private String[] titles;
	private ArrayList<FragmnetDemandDealDetail> pagerItemList = new ArrayList<FragmnetDemandDealDetail>();
	private DisplayMetrics dm;
	/**
	 * Holds -1 until onCreate sets 0 after the tabs are configured; page selections update it
	 * afterwards.
	 */
	private int currentViewPositon = -1;
	
	
    private String investTotal;	
    private String interest;
    private String waitInterest;	
    
	private MyAdapter mAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			balance = bundle.getDouble("balance",0);
			currentDepositMoney = bundle.getDouble("currentDepositMoney",0);
			currentDepositInterest = bundle.getDouble("currentDepositInterest",0);
		}
		setContentView(R.layout.activity_demand_deal_detail);
		
		tvTitle = (TextView) findViewById(R.id.tv_headerback_title);
		tvTitle.setText(R.string.demand_deal_detail);
		mBtnBack = (Button) findViewById(R.id.btn_header_back);
		mBtnBack.setOnClickListener(click);
		
		tvBalance3 = (TextView) findViewById(R.id.tv_demand_balance3);
		tvBalance3.setText(CommonUtil.double2Str(balance));
		
		tvZaitoubenjin = (TextView) findViewById(R.id.tv_demand_zaitoubenjin);
		tvZaitoubenjin.setText(CommonUtil.double2Str(currentDepositMoney));
		
		tvZaitoushouyi = (TextView) findViewById(R.id.tv_demand_zaitoushouyi);
		tvZaitoushouyi.setText(CommonUtil.double2Str(currentDepositInterest));
		
		// Must run before setAdapter below, because MyAdapter answers getCount, getItem and
		// getPageTitle from pagerItemList and titles.
		buildData();//整理数据
		mPager = (ViewPager) findViewById(R.id.pager);
		mAdapter = new MyAdapter(getSupportFragmentManager());
		mPager.setAdapter(mAdapter);
		
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setViewPager(mPager);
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
		titles = new String[4];
		titles[0] = getResources().getString(R.string.all) ;
		// The "all" tab's fragment gets typeId "current_all" and isAll true as arguments, and
		// titles[0] is its label.
		FragmnetDemandDealDetail allDealDetail = new FragmnetDemandDealDetail();
		Bundle b = new Bundle();
		b.putString("typeId", "current_all");
		b.putBoolean("isAll", true);
		allDealDetail.setArguments(b);
		pagerItemList.add(allDealDetail);
		
	}

	/**
	 * Sizes are converted with the screen's DisplayMetrics. On a density-2 screen the underline
	 * becomes 2 px and the indicator 8 px, and 14 sp becomes 28 px when the scaled density is also
	 * 2. The int casts drop any fraction.
	 */
	private void setTabsValue() {
        // 设置Tab是自动填充满屏幕的
        dm = mContext.getResources().getDisplayMetrics();
        tabs.setShouldExpand(true);
        // 设置Tab的分割线颜色
        tabs.setDividerColor(Color.parseColor("#ffdcdcdc"));
        // 设置Tab底部线的高度
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        // 设置Tab Indicator的高度
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, dm));
        // 设置Tab标题文字的大小
        tabs.setTextSize((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 14, dm));
        // 设置Tab Indicator的颜色
        tabs.setIndicatorColor(mContext.getResources().getColor(
                R.color.color_00aaee));
        // 设置选中Tab文字的颜色
        tabs.setSelectedTextColor(mContext.getResources().getColor(
                R.color.black));
        // 取消点击Tab时的背景色
        tabs.setTabBackground(0);
        // The left and right padding of 7 goes through DisplayUtil.dip2px before it is applied.
        tabs.setTabPaddingLeftRight(DisplayUtil.dip2px(mContext, 7));
        
    }
	
	/**
	 * Pages come from the prebuilt pagerItemList rather than being created in getItem, so each
	 * position returns the same fragment instance.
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
			Fragment fgt;
			if (position < pagerItemList.size()) {

				fgt = pagerItemList.get(position);
			} else {
				// A position beyond the list falls back to the first fragment instead of throwing.
				fgt = pagerItemList.get(0);
			}

			return fgt;
		}

	}
	
	private View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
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
