/*
 * Runs the launch screen: it sets up screen metrics and app globals once, then on each resume
 * fetches system parameters when a network is available and may hand off to an update check. Every
 * path that continues ends in goToNext, which keeps the screen up at least PAGE_MIN_DURATION after
 * the latest resume. It then opens GuideActivity on a first launch or MainActivity otherwise.
 * startTime and mIsFirst are set in onResume and read later by goToNext and mGoToNextHandler.
 */
package com.cytelio.app.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cytelio.app.android.R;
import com.cytelio.app.android.flow.UpdateVerFlow;
import com.cytelio.app.android.helper.AppGlobal;
import com.cytelio.app.android.log.SystemLog;
import com.cytelio.app.android.net.NetConstValue;
import com.cytelio.app.android.net.NetState;
import com.cytelio.app.android.net.NetWorkApi;
import com.cytelio.app.android.net.bean.GetSysParamBean;
import com.cytelio.app.android.net.parser.CommonJsonParser;
import com.cytelio.app.android.sys.SysToast;
import com.cytelio.app.android.utils.CommonUtil;
import com.cytelio.app.android.utils.ScreenUtils;

public class WelcomeActivity extends AbstarctBaseActivity {
	
	/**
	 * Read again from the "isFirstOpen" preference on each resume (default true); it decides which
	 * screen opens next.
	 */
	private boolean mIsFirst = true;
	private boolean mIsSendPushReg =false;

	
	private SharedPreferences user;
	private SharedPreferences.Editor editor;
	
	/**
	 * Set in onResume and read by goToNext to work out how much of the minimum display time is
	 * left.
	 */
	private long startTime = 0;
	private static final long PAGE_MIN_DURATION = 1500;
	
	public Handler handler = new Handler();
	
	// Result codes from UpdateVerFlow
	private Handler updateHandler = new Handler() {
		// NO_UPDATE, NEWEST and ERROR go on to the next screen, and EXIT closes this one. Any
		// other code is ignored, so the screen then stays open until another message arrives.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UpdateVerFlow.UPDVER_NO_UPDATE:
			case UpdateVerFlow.UPDVER_NEWEST:
				goToNext();
				break;
			case UpdateVerFlow.UPDVER_EXIT:
				finish();
				break;
			case UpdateVerFlow.UPDVER_ERROR:
				Toast.makeText(mContext, R.string.new_version_check_fail, Toast.LENGTH_LONG).show();
				goToNext();
				break;
			default:
				break;
			}
		}
	};
	
	private Handler mGoToNextHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (mIsFirst) {
				intent.setClass(mContext, GuideActivity.class);
			} else {
				intent.setClass(mContext, MainActivity.class);
			}
			startActivity(intent);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		user = mContext.getSharedPreferences("user_info",Context.MODE_PRIVATE);
		editor = user.edit();
		
		sysInit();
	}
	
	/**
	 * The values computed above ScreenUtils.initScreen only feed debug logs; the two calls at the
	 * end set up the shared screen and app state.
	 */
	private void sysInit() {
		DisplayMetrics dm = new DisplayMetrics(); 
		SystemLog.debug("WelcomeActivity", "sysInit", 
					"screen width = " + AppGlobal.screenWidth + 
					"; height = " + AppGlobal.screenHeight);
		SystemLog.debug("WelcomeActivity", "sysInit", 
				"screen density = " + dm.density + 
				"; densityDpi = " + dm.densityDpi);
		SystemLog.debug("WelcomeActivity", "sysInit", 
				"screen xdpi = " + dm.xdpi + "; ydpi = " + dm.ydpi);
		
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		SystemLog.debug("WelcomeActivity", "sysInit", "1 screen width = " + screenWidth + "; height = " + screenHeight);
		screenWidth = (int) (dm.widthPixels * dm.density + 0.5f);
		screenHeight = (int) (dm.heightPixels * dm.density + 0.5f);
		SystemLog.debug("WelcomeActivity", "sysInit", "2 screen width = " + screenWidth + "; height = " + screenHeight);
		
		float density  = getResources().getDisplayMetrics().density; 
		float densityDpi = getResources().getDisplayMetrics().densityDpi;
		SystemLog.debug("WelcomeActivity", "sysInit", "1 density = " + density + "; densityDpi = " + densityDpi);
		
		ScreenUtils.initScreen(this);
		
		AppGlobal.init(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reset on each resume, so the minimum delay is measured from the latest time this screen
		// came to the front.
		startTime = System.currentTimeMillis();
		SystemLog.debug("WelcomeActivity", "onResume", "onResume");
		
		mIsFirst = CommonUtil.getPreferenceBoolean(this, "isFirstOpen", true);
		checkNetWork();
	}
	
	private void checkNetWork() {
		boolean netAvailable = NetState.isNetworkAvailable(this);
		// Offline, the system parameters are skipped and navigation goes ahead directly.
		if (netAvailable) {
			getSysParam();
		} 
		else {
			goToNext();
		}
	}
	
	private void getSysParam() {
		NetWorkApi netWorkApi = new NetWorkApi();
		netWorkApi.doReqHttpGet("/wdbservice/getSysParam", null, 
				new Response.Listener<String>() {
		    @Override
		    public void onResponse(String response) {

		      CommonJsonParser parser = new CommonJsonParser();
		      GetSysParamBean bean = (GetSysParamBean)parser.parse(
		    		  response, GetSysParamBean.class);
		      if (bean != null && NetConstValue.NET_CODE_SUCCESS.equals(bean.getResult_code())) {
		    	dealSysParams(bean);
		    	// When an update URL is present, UpdateVerFlow takes over and returns here early.
		    	// updateHandler then decides whether to continue or exit, so goToNext must not
		    	// also run.
		    	if (!TextUtils.isEmpty(AppGlobal.updateAppUrl)){
		    		new UpdateVerFlow(mContext, UpdateVerFlow.CALL_TYPE_SYS_INIT, updateHandler).startFlow();
		    		return;
		    	}
		      } else if (bean != null) {
		    	  SysToast.showToast(mContext, bean.getResult_desc());
		      }
		      goToNext();
		    }
		  }, new Response.ErrorListener() {
		    @Override
		    public void onErrorResponse(VolleyError error) {
		    	Toast.makeText(mContext, mContext.getResources().getString(R.string.net_server_error), Toast.LENGTH_LONG).show();
		    	SystemLog.debug("Html5DetailActivity", "errorListener", error.getMessage());
		    	goToNext();
		    }
		  });
	}

	private void dealSysParams(GetSysParamBean bean) {
		AppGlobal.updateAppUrl = bean.getUpdateUrl();
		AppGlobal.withdrawFee = bean.getWithdrawFee();
		AppGlobal.currentId = bean.getCurrentId();
		
		CommonUtil.setPreference(this, "wdb_host", bean.getWdbSvcRoot());
		CommonUtil.setPreference(this, "site_phone", bean.getSitePhone());
		// The site phone is always saved to preferences, but the global is filled only when it is
		// empty, so a value already there is kept.
		if (TextUtils.isEmpty(AppGlobal.sitePhone)) {
			AppGlobal.sitePhone = bean.getSitePhone();
		}
	}
	
	private void goToNext() {
		long now = System.currentTimeMillis();
		long duration = now - startTime;
		// Example: a reply 400 ms after resume gives a delay of 1500 - 400 + 100 = 1200 ms, so
		// navigation happens about 1600 ms after resume. Past 1500 ms it is sent at once.
		if (duration > PAGE_MIN_DURATION) {
			mGoToNextHandler.sendEmptyMessage(996);
		} else {
			mGoToNextHandler.sendEmptyMessageDelayed(996, 
					PAGE_MIN_DURATION - duration + 100);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Builds a JSON object with "mac" and "device_id". The device id falls back from the telephony
	 * id to the Wi-Fi MAC and then to ANDROID_ID whenever the previous one is empty. Any
	 * exception, such as a SecurityException when a permission is missing, is printed and the
	 * method returns null.
	 */
	public static String getDeviceInfo(Context context) {
		try {
			org.json.JSONObject json = new org.json.JSONObject();
			android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String device_id = tm.getDeviceId();
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			String mac;
			mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);
			if (TextUtils.isEmpty(device_id)) {
				device_id = mac;
			}
			if (TextUtils.isEmpty(device_id)) {
				device_id = android.provider.Settings.Secure.getString(
						context.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
			}
			json.put("device_id", device_id);
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
