/*
 * Hosts two coupon pages in a ViewPager with a sliding tab strip: the first shows usable coupons
 * and the second unusable ones. buildData must run before the adapter is created, since the
 * adapter reads titles and pagerItemList. setTabsValue then styles the strip, and the first tab is
 * selected.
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
import com.cytelio.app.android.ui.fgmt.FragmentMyCouponType;
import com.cytelio.app.android.utils.DisplayUtil;
import com.cytelio.app.android.view.PagerSlidingTabStrip;

import java.util.ArrayList;

/**
 * 显示我的优惠券列表，不可用的，可用的优惠券分开显示<br>
 * 分页页面
 * 
 */
public class MyCouponTypeListActivity extends AbstarctBaseActivity {

	private Button mBtnBack;

	private TextView tvTitle;

	private PagerSlidingTabStrip tabs;

	private DisplayMetrics dm;

	private ViewPager mPager;
	private MyAdapter mAdapter;
	private String[] titles;

	private ArrayList<FragmentMyCouponType> pagerItemList = new ArrayList<FragmentMyCouponType>();

	/**
	 * Index of the selected page: -1 until onCreate sets it to 0, then updated by the page-change
	 * listener. It is only written in this class.
	 */
	private int currentViewPositon = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_coupon);

		tvTitle = (TextView) findViewById(R.id.tv_headerback_title);
		tvTitle.setText(R.string.my_coupon);

		mBtnBack = (Button) findViewById(R.id.btn_header_back);
		mBtnBack.setOnClickListener(click);

		buildData();

		mPager = (ViewPager) findViewById(R.id.pager);

		mAdapter = new MyAdapter(getSupportFragmentManager());
		mPager.setAdapter(mAdapter);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setViewPager(mPager);

		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// 当前选择的position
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

		// Opens on the first tab, the usable coupons.
		currentViewPositon = 0;
		mPager.setCurrentItem(currentViewPositon);
	}

	private View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_header_back:
				finish();
				break;
			}
		}
	};

	/**
	 * Builds the two fragments, each told its status through the "status" argument. titles and
	 * pagerItemList are index-aligned, so position 0 is the usable tab with "unused" and position
	 * 1 is the unusable tab with "used".
	 */
	private void buildData() {
		// 设置标签
		titles = new String[2];

		titles[0] = getResources().getString(R.string.can_use);
		titles[1] = getResources().getString(R.string.cant_use);

		FragmentMyCouponType unusedFragment = new FragmentMyCouponType();
		Bundle b0 = new Bundle();
		b0.putString("status", "unused");
		unusedFragment.setArguments(b0);
		pagerItemList.add(unusedFragment);

		FragmentMyCouponType usedFragment = new FragmentMyCouponType();
		Bundle b1 = new Bundle();
		b1.putString("status", "used");
		usedFragment.setArguments(b1);
		pagerItemList.add(usedFragment);
	}

	/**
	 * Styles the tab strip, converting dp and sp sizes to pixels with the screen's display
	 * metrics; at a density of 2.0 the 4 dp indicator becomes 8 px and the 1 dp underline 2 px.
	 */
	private void setTabsValue() {
		// 获取屏幕分辨率
		dm = mContext.getResources().getDisplayMetrics();
		// 设置Tab是自动填充满屏幕的
		tabs.setShouldExpand(true);
		// 设置Tab的分割线是透明的
		tabs.setDividerColor(0);
		// 设置Tab底部线的高度
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				dm));
		// 设置Tab Indicator的高度
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm));
		// 设置Tab标题文字的大小
		tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, dm));
		// 设置Tab Indicator的颜色
		tabs.setIndicatorColor(mContext.getResources().getColor(R.color.color_00aaee));
		// 设置选中Tab文字的颜色
		tabs.setSelectedTextColor(mContext.getResources().getColor(R.color.color_00aaee));
		// 取消点击Tab时的背景色
		tabs.setTabBackground(0);
		// 设置tab左右间的Padding值
		tabs.setTabPaddingLeftRight(DisplayUtil.dip2px(mContext, 7));

	}

	/**
	 * Supplies the prebuilt fragments in pagerItemList; the page count is the list size, which is
	 * two after buildData.
	 */
	public class MyAdapter extends FragmentPagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// titles has exactly two entries, so position must be 0 or 1.
			return titles[position];
		}

		@Override
		public int getCount() {
			return pagerItemList.size();
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			// Any position past the end of the list falls back to the first fragment rather than
			// returning null.
			if (position < pagerItemList.size()) {
				fragment = pagerItemList.get(position);
			} else {
				fragment = pagerItemList.get(0);
			}
			return fragment;
		}

	}

}
