/*
 * Runs the app's main screen: a four-tab bar built in code, where checking a tab's RadioButton
 * shows that tab's fragment and hides the previous one. Each tab fragment is looked up by tag in
 * the FragmentManager and reused. It is created only the first time. The shared check listener
 * keeps one tab selected by unchecking the others itself. The asset tab needs checkLogin();
 * without it, the listener opens RegistLoginActivity with request 999, and onActivityResult
 * selects that tab again once a login is present. onCreate also fills AppGlobal if needed and sets
 * push and the floating-window service from preferences. onDestroy stops that service and clears
 * AppGlobal.
 */
package com.cytelio.app.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.umeng.message.PushAgent;
import com.cytelio.app.android.R;
import com.cytelio.app.android.WDBApplication;
import com.cytelio.app.android.helper.AppGlobal;
import com.cytelio.app.android.log.SystemLog;
import com.cytelio.app.android.service.FloatWindowService;
import com.cytelio.app.android.ui.fgmt.BaseFragment;
import com.cytelio.app.android.ui.fgmt.FragmentAsset;
import com.cytelio.app.android.ui.fgmt.FragmentHome;
import com.cytelio.app.android.ui.fgmt.FragmentInvert;
import com.cytelio.app.android.ui.fgmt.FragmentMore;
import com.cytelio.app.android.utils.CommonUtil;

import java.util.ArrayList;

public class MainActivity extends AbstarctBaseActivity {

	/**
	 * Fragment tags used with findFragmentByTag, so an already added tab fragment is shown again
	 * instead of being built anew.
	 */
	private static final String TAG_RB_0 = "rb0";
	private static final String TAG_RB_1 = "rb1";
	private static final String TAG_RB_2 = "rb2";
	private static final String TAG_RB_3 = "rb3";

	/**
	 * Stored as each RadioButton's tag and switched on in tabChangeListener; the values only need
	 * to be distinct.
	 */
	private static final int LOCAL_TAB_ID_0 = 0x0010;
	private static final int LOCAL_TAB_ID_1 = 0x0011;
	private static final int LOCAL_TAB_ID_2 = 0x0012;
	private static final int LOCAL_TAB_ID_3 = 0x0013;

	private Context mContext;
	private Activity mActivity;
	private WDBApplication mApplication;

	/**
	 * The button most recently unchecked; gotoLastTab checks it again.
	 */
	private RadioButton mLastRadioButton;
	/**
	 * The fragment now shown. switchFragmentNotCreate compares against it to ignore reselecting
	 * the same fragment.
	 */
	private Fragment currentFragment;
	private ArrayList<FrameLayout> frames = new ArrayList<FrameLayout>();
	/**
	 * Filled in build order, so indexes 0 to 3 are home, invest, asset and more; changeTab(int)
	 * and getCheckedRbIndex depend on this order.
	 */
	private ArrayList<RadioButton> rbs = new ArrayList<RadioButton>();
	private LinearLayout llContainer = null;
	private FrameLayout flTabContent = null;
	private FragmentManager mFragmentManager = null;
	private SharedPreferences user;
	private String login;
	private String type;
	private SharedPreferences.Editor editor;
	public static boolean boolLogin = false;
	public static boolean boolSign = false;

	/**
	 * Inflates one tab cell that takes an equal share of the bar's width through weight 1.
	 * buildTab passes 0 for bgDrawable, which makes the frame colour transparent and clears the
	 * button's background resource.
	 */
	public FrameLayout buildTabItem(int id, int bgDrawable, int topDrawable,
			String txt, boolean checked) {
		FrameLayout frame = (FrameLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.local_tab_item, null);
		frame.setBackgroundColor(bgDrawable);

		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		llp.weight = 1.0f;
		frame.setLayoutParams(llp);

		RadioButton rbPoint = (RadioButton) frame.findViewById(R.id.tab_rb);
		rbPoint.setTag(id);
		rbs.add(rbPoint);
		// The listener is attached before setChecked below, so creating the first tab with checked
		// true fires it and shows the home fragment during buildTab.
		rbPoint.setOnCheckedChangeListener(tabChangeListener);
		rbPoint.setBackgroundResource(bgDrawable);
		rbPoint.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
				.getDrawable(topDrawable), null, null);
		rbPoint.setSingleLine();
		rbPoint.setText(txt);
		if (checked) {
			rbPoint.setTextColor(getResources().getColor(
					R.color.tab_typeface_highlight));
		} else {
			rbPoint.setTextColor(getResources().getColor(
					R.color.tab_typeface_normal));
		}

		rbPoint.setTextSize(13);
		rbPoint.setGravity(Gravity.CENTER);
		rbPoint.setChecked(checked);

		return frame;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mActivity = this;
		setContentView(R.layout.activity_fragment_tab);

		user = mContext.getSharedPreferences("user_info", MODE_PRIVATE);

		// AppGlobal.init runs only when one of the cached screen sizes, channel or version name is
		// missing.
		if (AppGlobal.screenWidth == 0 || AppGlobal.screenHeight == 0
				|| TextUtils.isEmpty(AppGlobal.channel)
				|| TextUtils.isEmpty(AppGlobal.versionName)) {
			AppGlobal.init(mActivity);
		}

		mFragmentManager = getSupportFragmentManager();

		flTabContent = (FrameLayout) findViewById(R.id.tab_content);
		llContainer = (LinearLayout) findViewById(R.id.ll_tab_container);

		// Must follow the assignment of mFragmentManager, because checking the first tab during
		// buildTab fires the listener, which uses it.
		buildTab();
		for (FrameLayout frame : frames) {
			llContainer.addView(frame);
		}

		initUserInfo();
		// Push is on unless the "push_is_open" preference has been set to false.
		boolean openPush = CommonUtil.getPreferenceBoolean(mContext, "push_is_open", true);
		PushAgent mPushAgent = PushAgent.getInstance(mContext);
		if(openPush){
			mPushAgent.enable();		
		}else {
			mPushAgent.disable();
		}	
		
		//启动悬浮框
		boolean openFloat = CommonUtil.getPreferenceBoolean(mContext, "float_is_open", true);
		// The service starts only when "float_is_open" is true, which is the default. onDestroy
		// reads the same flag to decide whether to stop it.
		if(openFloat){
			Intent intent = new Intent(this,FloatWindowService.class);
			startService(intent);
		}
	}
	
	/**
	 * This hook enables push without reading "push_is_open".
	 */
	@Override
	protected void initBeforePushAppStart(){
		PushAgent mPushAgent = PushAgent.getInstance(mContext);
		mPushAgent.enable();
	}

	private void buildTab() {

		frames.add(buildTabItem(LOCAL_TAB_ID_0, 0, R.drawable.tab_bg_home,
				getStringByResId(R.string.tab_name_home), true));
		frames.add(buildTabItem(LOCAL_TAB_ID_1, 0, R.drawable.tab_bg_invert,
				getStringByResId(R.string.tab_name_invest), false));
		frames.add(buildTabItem(LOCAL_TAB_ID_2, 0, R.drawable.tab_bg_asset,
				getStringByResId(R.string.tab_name_asset), false));
		frames.add(buildTabItem(LOCAL_TAB_ID_3, 0, R.drawable.tab_bg_more,
				getStringByResId(R.string.tab_name_more), false));
	}

	/**
	 * Hides from and shows to in one transaction. It adds to under tag the first time and only
	 * shows it after that. Both are cast to BaseFragment for the hide and show hooks, so every tab
	 * fragment must extend it. Nothing happens when to is already current.
	 */
	public void switchFragmentNotCreate(Fragment from, Fragment to, String tag) {
		if (currentFragment != to) {
			currentFragment = to;
			FragmentTransaction transaction = mFragmentManager
					.beginTransaction();
			if (from != null) {
				transaction.hide(from);
				((BaseFragment) from).afterHideFragment();
			}
			if (!to.isAdded()) {
				transaction.add(R.id.tab_content, to, tag).commitAllowingStateLoss();
			} else {
				transaction.show(to).commitAllowingStateLoss();
			}

			((BaseFragment) to).afterShowFragment();
		}
	}

	public void changeTab(int index) {
		rbs.get(index).setChecked(true);
	}

	/**
	 * A button that is not one of the tabs falls back to the first tab.
	 */
	public void changeTab(RadioButton rb) {
		if (rbs.contains(rb)) {
			rb.setChecked(true);
		} else {
			changeTab(0);
		}
	}

	public void gotoLastTab() {
		if (mLastRadioButton == null || !rbs.contains(mLastRadioButton)) {
			changeTab(0);
		} else {
			mLastRadioButton.setChecked(true);
		}
	}

	public int getCheckedRbIndex() {
		for (int i = 0; i < rbs.size(); i++) {
			RadioButton rb = rbs.get(i);
			if (rb.isChecked()) {
				return i;
			}
		}
		// -1 means no tab is checked.
		return -1;
	}

	private CompoundButton.OnCheckedChangeListener tabChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			RadioButton rb = (RadioButton) buttonView;
			// The tag is the Integer set in buildTabItem.
			switch (Integer.parseInt(rb.getTag().toString())) {
			case LOCAL_TAB_ID_0:
				if (isChecked) {
					Fragment tmpFgmt = mFragmentManager
							.findFragmentByTag(TAG_RB_0);
					if (tmpFgmt == null) {
						tmpFgmt = new FragmentHome();
					}
					switchFragmentNotCreate(currentFragment, tmpFgmt, TAG_RB_0);
				}
				break;
			case LOCAL_TAB_ID_1:
				if (isChecked) {
					Fragment tmpFgmt = mFragmentManager
							.findFragmentByTag(TAG_RB_1);
					if (tmpFgmt == null) {
						tmpFgmt = new FragmentInvert();
					}
					switchFragmentNotCreate(currentFragment, tmpFgmt, TAG_RB_1);
				}
				break;

			case LOCAL_TAB_ID_2:
				if (isChecked) {
					// Without a login, the asset button is unchecked again and the previously
					// checked tab stays selected and visible. That setChecked(false) re-enters
					// this listener with isChecked false, which records the asset button as
					// mLastRadioButton. The return skips the bookkeeping below for this call.
					if (!checkLogin()) {
						Intent it = new Intent(mContext,
								RegistLoginActivity.class);
						it.putExtra("fromMian2Asset",true);
						startActivityForResult(it, 999);
						rb.setChecked(false);
						return;
					} else {
						Fragment tmpFgmt = mFragmentManager
								.findFragmentByTag(TAG_RB_2);
						if (tmpFgmt == null) {
							tmpFgmt = new FragmentAsset();
						}
						switchFragmentNotCreate(currentFragment, tmpFgmt,
								TAG_RB_2);
					}
				}
				break;

			case LOCAL_TAB_ID_3:
				if (isChecked) {
					Fragment tmpFgmt = mFragmentManager
							.findFragmentByTag(TAG_RB_3);
					if (tmpFgmt == null) {
						tmpFgmt = new FragmentMore();
					}
					switchFragmentNotCreate(currentFragment, tmpFgmt, TAG_RB_3);
				}
				break;

			default:
				break;
			}
			// An unchecked tab becomes the target of gotoLastTab.
			if (!isChecked) {
				mLastRadioButton = rb;
			}

			// Manual exclusivity: the first other checked tab is greyed and unchecked. Unchecking
			// it re-enters this listener with isChecked false, which makes it mLastRadioButton.
			if (isChecked) {
				rb.setTextColor(getResources().getColor(
						R.color.tab_typeface_highlight));
				for (RadioButton rbTmp : rbs) {
					if (rbTmp == buttonView) {
						continue;
					}
					if (rbTmp.isChecked()) {
						rbTmp.setTextColor(getResources().getColor(
								R.color.tab_typeface_normal));
						rbTmp.setChecked(false);
						break;
					}
				}
			}
		}
	};

	private String getStringByResId(int id) {
		return getResources().getString(id);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		SystemLog.debug("MainActivity", "onNewIntent", "onNewIntent");
		super.onNewIntent(intent);
		// 退出应用
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
				&& intent.getBooleanExtra("from_ver_upd", false)) {
			// Finishes only when the intent both clears the top and carries "from_ver_upd".
			finish();
		}
		// Checked separately from the branch above, so a share request is handled even if that
		// branch finished the activity.
		if (intent.getBooleanExtra("openshare", false)) {
			Intent it = new Intent(this, RecommendFriendActivity.class);
			startActivity(it);
		}
	}

	protected void onNewIntent() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		//关闭悬浮框
		boolean openFloat = CommonUtil.getPreferenceBoolean(mContext, "float_is_open", true);
		// Mirrors onCreate: the service is stopped only under the same preference flag that
		// started it.
		if(openFloat){
			Intent intent = new Intent(this,FloatWindowService.class);
			stopService(intent);
		}
		
		AppGlobal.clear();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Any result from the login screen started for the asset tab triggers this. If checkLogin
		// now passes, checking index 2 re-runs the listener and shows the asset fragment.
		if(requestCode == 999 && checkLogin()){
			changeTab(2);
		}
	}
}
