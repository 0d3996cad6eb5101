/*
 * Base for the app's tab fragments: it builds the view through the subclass hook, then checks
 * connectivity and hands control to either the with-network or the without-network hook. It also
 * records whether the view has been created once, so later shows can trigger a refresh hook. It
 * offers a JSON cache keyed by URL, plus helpers that read or clear the global user fields and
 * prompt for identity authentication through one shared dialog handler.
 */
package com.cytelio.app.android.ui.fgmt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cytelio.app.android.R;
import com.cytelio.app.android.cache.InitDataCache;
import com.cytelio.app.android.helper.AppGlobal;
import com.cytelio.app.android.log.SystemLog;
import com.cytelio.app.android.net.NetConstValue;
import com.cytelio.app.android.net.NetState;
import com.cytelio.app.android.sys.SysDialog;
import com.cytelio.app.android.sys.SysToast;
import com.cytelio.app.android.ui.activity.Html5DetailActivity;
import com.cytelio.app.android.utils.CommonUtil;

import java.util.Arrays;
import java.util.List;

public abstract class BaseFragment extends Fragment {

	/**
	 * Stays true until the first onCreateView finishes; afterShowFragment reads it to skip the
	 * refresh hook on the initial show.
	 */
	protected boolean isFirst = true;
	protected Activity mActivity;
	protected Context mContext;

	protected LinearLayout llWithoutNet;

	/**
	 * Stores the host activity in both context fields; every helper below that uses mContext needs
	 * the fragment attached first.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mContext = activity;
		this.mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The subclass builds its views before the network check, so dealWithNet and
		// dealWithoutNet can already touch them.
		View view = onCreateLocalView(inflater, container, savedInstanceState);

		dealBaseOnNetState();

		isFirst = false;
		return view;
	}

	private View.OnClickListener llWithoutNetClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dealBaseOnNetState();
		}
	};

	/**
	 * Asks NetState once; when offline it shows the no-network toast before calling
	 * dealWithoutNet, and getResources needs the fragment attached.
	 */
	private void dealBaseOnNetState() {
		boolean available = NetState.isNetworkAvailable(mContext);
		if (available) {
			dealWithNet();
		} else {
			SysToast.showToast(mContext,
					getResources().getString(R.string.no_network));
			dealWithoutNet();
		}
	}
	
	public abstract View onCreateLocalView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);

	/**
	 * 当fragment不是第一次显示时，需要子类实现此方法做相关操作
	 */
	public void afterNotFirstShowFrgmt() {

	}

	/**
	 * 切换显示当前fragment
	 */
	public void afterShowFragment() {
		if (!isFirst) {
			afterNotFirstShowFrgmt();
		}
	}

	/**
	 * 子类需要覆盖，做一些清掉数据之类的操作
	 */
	public void afterHideFragment() {

	}

	/**
	 * The cache key is the base host plus the relative url, so getDataFromCache must be given the
	 * same relative url to find the entry.
	 */
	public void saveData2Cache(String url, String jsonStr) {
		InitDataCache cache = InitDataCache.get(mContext);
		cache.put(NetConstValue.HOST_BASE_URL + url, jsonStr);
	}

	public String getDataFromCache(String url) {
		InitDataCache cache = InitDataCache.get(mContext);
		return cache.getAsString(NetConstValue.HOST_BASE_URL + url);
	}

	/**
	 * 处理有网络情况
	 */
	protected abstract void dealWithNet();

	/**
	 * 处理无网络情况
	 */
	protected abstract void dealWithoutNet();

	/**
	 * The user counts as logged in only when both the global user id and the mobile number are
	 * non-empty; an id with an empty mobile counts as logged out.
	 */
	protected boolean checkLogin() {
		boolean flag1 = !TextUtils.isEmpty(AppGlobal.userId);
		boolean flag2 = !TextUtils.isEmpty(AppGlobal.userMobile);

		SystemLog.debug("BaseFragment", "checkLigin", "flag1=" + flag1
				+ "; flag2=" + flag2);
		return flag1 && flag2;
	}

	/**
	 * Empties the four global user fields, which makes checkLogin return false, and removes the
	 * same four keys from the user_info preferences.
	 */
	protected void clearUserInfo() {
		AppGlobal.userId = "";
		AppGlobal.userName = "";
		AppGlobal.userRealName = "";
		AppGlobal.userMobile = "";

		List<String> names = Arrays.asList("id", "username", "realName",
				"mobileNumber");
		CommonUtil.removePreference(this.mContext, "user_info", names);
	}
	
	protected boolean checkRealName(){
		return !TextUtils.isEmpty(AppGlobal.userRealName);
	}

	/**
	 * Same dialog as showAuthenticationDialog but with the regist_3th2 message; both route their
	 * buttons to dialoghandler.
	 */
	protected void showAuthenticationDialog2(){
		SysDialog.show(mContext,
				null,
				getResources()
						.getString(R.string.regist_3th2),
				getResources().getString(
						R.string.btn_ok),
				getResources().getString(
						R.string.btn_cancel), 
						true, dialoghandler);
	}
	
	protected void showAuthenticationDialog() {

		SysDialog.show(mContext,
				null,
				getResources()
						.getString(R.string.regist_3th),
				getResources().getString(
						R.string.btn_ok),
				getResources().getString(
						R.string.btn_cancel), 
						true, dialoghandler);
	}
	
	/**
	 * Only the OK-click message leads anywhere; cancel and any other what value are ignored.
	 */
	protected Handler dialoghandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SysDialog.DIALOG_CALLBACK_HANDLER_WHAT_OKCLICK:
				// 对话框确认按钮
				gotoAuthentication();
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Opens the account creation page in the HTML5 activity as a GET, with the current global
	 * mobile number as the mobNum query value.
	 */
	protected void gotoAuthentication(){
		String authenUrl = "/wdbservice/createAccount?mobNum="+AppGlobal.userMobile;
		String authenticationUrl = NetConstValue.HOST_BASE_URL + authenUrl;
		Intent intent = new Intent(mContext, Html5DetailActivity.class);
		intent.putExtra("url", authenticationUrl);
		intent.putExtra("method", "get");
		startActivity(intent);
	}

}
