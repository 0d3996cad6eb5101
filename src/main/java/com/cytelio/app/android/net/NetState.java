/*
 * Detects the device's active connection through ConnectivityManager, maps it to one of the
 * NETWORK_* codes, and offers a dialog that sends the user to the system wireless settings.
 * isNetworkAvailable calls getNetWorkType and stores the result in the shared static
 * CURRENT_NET_STATE, so any code reading that field sees the value from the most recent
 * availability check.
 */
package com.cytelio.app.android.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetState {
	public static final int NETWORK_NO_CONNECT = -100;
	public static final int NETWORK_MOBIEL = 100;
	public static final int NETWORK_MOBILE_CT_2G = 101;
	public static final int NETWORK_MOBILE_CT_3G = 102;
	public static final int NETWORK_MOBIEL_NOT_CT = 103;
	public static final int NETWORK_WIFI = 140;

	/**
	 * Starts at NETWORK_NO_CONNECT; within this class it changes only in isNetworkAvailable, not
	 * in getNetWorkType.
	 */
	public static int CURRENT_NET_STATE = NETWORK_NO_CONNECT;
	public static boolean CURRENT_NET_AVAILABLE = false;
	
	/**
	 * 判断当前网络相关信息
	 */
	public static boolean isNetworkAvailable(Context pContext) {
		boolean isAvailable = false;
		// Overwrites the shared state on every check; each code except NETWORK_NO_CONNECT counts
		// as available.
		CURRENT_NET_STATE = getNetWorkType(pContext);
		switch (CURRENT_NET_STATE) {
		case NETWORK_MOBIEL:
		case NETWORK_MOBILE_CT_2G:
		case NETWORK_MOBILE_CT_3G:
		case NETWORK_MOBIEL_NOT_CT:
		case NETWORK_WIFI:
			isAvailable = true;
			break;
		case NETWORK_NO_CONNECT:
			isAvailable = false;
			break;
		}

		return isAvailable;
	}

	public static int getNetWorkType(Context context) {
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conMan.getActiveNetworkInfo();
		// Stays NETWORK_NO_CONNECT when there is no active network (null info) or the active type
		// is neither mobile nor Wi-Fi.
		int netState = NetState.NETWORK_NO_CONNECT;
		if (info != null) {
			int netType = info.getType();
			switch (netType) {
			case ConnectivityManager.TYPE_MOBILE: // 移动网络
				// Example: subtype NETWORK_TYPE_EVDO_A gives 102, NETWORK_TYPE_CDMA gives 101, and
				// any other subtype such as LTE gives 103; NETWORK_MOBIEL (100) is never returned
				// by this method.
				switch (info.getSubtype()) {
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
					netState = NetState.NETWORK_MOBILE_CT_3G;
					break;
				case TelephonyManager.NETWORK_TYPE_CDMA:
					netState = NetState.NETWORK_MOBILE_CT_2G;
					break;
				default:
					netState = NetState.NETWORK_MOBIEL_NOT_CT;
					break;
				}
				break;
			case ConnectivityManager.TYPE_WIFI:
				netState = NetState.NETWORK_WIFI;
				break;
			}
		}

		return netState;
	}
	
	/**
	 * The negative button is added only when a listener is passed, and the dialog is shown here
	 * only if isAutoShow is true; otherwise the caller must call show on the returned dialog.
	 */
	public static Dialog setNet(final Context mContext, OnClickListener onNegativeButtonClickListener, boolean isAutoShow) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
				.setTitle("没有可用的网络")
				.setMessage("是否对网络进行设置?")
				.setPositiveButton("确定", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// The startActivity call below casts mContext to Activity, so passing any
						// other Context throws ClassCastException when the button is pressed.
						Intent intent = null;
						// Above API level 10 the public ACTION_WIRELESS_SETTINGS action is used;
						// older versions target the Settings app's WirelessSettings component
						// directly.
						if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
							intent = new Intent(
									android.provider.Settings.ACTION_WIRELESS_SETTINGS);
						} else {
							intent = new Intent();
							ComponentName component = new ComponentName(
									"com.android.settings",
									"com.android.settings.WirelessSettings");
							intent.setComponent(component);
							intent.setAction("android.intent.action.VIEW");
						}
						((Activity) mContext).startActivity(intent);
					}
				});
		if (onNegativeButtonClickListener != null) {
			builder.setNegativeButton("取消", onNegativeButtonClickListener);
		}
		// With setCancelable(false) the back key and outside taps do not dismiss it, so without a
		// negative listener the positive button is the only way to close it.
		Dialog dialog = builder.setCancelable(false).create();
		if (isAutoShow) {
			dialog.show();
		}
		
		return dialog;
	}
}
