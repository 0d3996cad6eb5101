/*
 * Holds process-wide state in static fields that other classes read and write directly. init fills
 * the screen size from the display, the user fields from SharedPreferences, the version fields
 * from PackageManager, and it can override NetConstValue.HOST_BASE_URL. UpdateVerFlow, for
 * example, posts to updateAppUrl and compares against versionCode. The class also closes the
 * shared progress and dialog, turns server result codes into a toast or dialog, and maps bank
 * codes to display names.
 */
package com.cytelio.app.android.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.cytelio.app.android.R;
import com.cytelio.app.android.log.SystemLog;
import com.cytelio.app.android.net.NetConstValue;
import com.cytelio.app.android.sys.SysDialog;
import com.cytelio.app.android.sys.SysProgress;
import com.cytelio.app.android.sys.SysToast;
import com.cytelio.app.android.utils.CommonUtil;

/**
 * 在程序启动的时候需要初始化的全局变量
 * 
 * <p>
 * 在程序启动的时候需要初始化的全局变量，在android中这些变量一般需要定义在application类里
 * 
 */
public class AppGlobal {
	// 屏幕高度和宽度
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	// 版本号、版本名称
	public static int versionCode = 0;
	/**
	 * versionCode above stays 0 until init reads the package info, so every comparison made before
	 * that treats the installed build as version 0.
	 */
	public static String versionName = null;
	// app渠道
	public static String channel = null;
	

	//登录用户ID
	public static String userId  = null;
	//登录用户登录名
	public static String userName = null;
	//登录用户手机号码
	public static String userMobile = null;
	//登录用户昵称
	public static String userRealName = null;
	// 版本更新地址
	public static String updateAppUrl = null;
	// 手续费
	public static float withdrawFee =0f;
	//投标时使用了优惠券的id
	public static String currentId;
	//客服电话
	public static String sitePhone=null;
	/**
	 * 初始化全局变量
	 * 
	 * <p>
	 * 初始化屏幕大小等全局变量
	 * 
	 * @param activity
	 */
	public static void init(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// Fills the sizes from the default display in pixels, so the values follow the orientation
		// at the time of the call.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		// Each stored value is copied only when it is non-empty. An empty preference leaves the
		// previous static value in place instead of clearing it.
		String str_userId = CommonUtil.getPreference(activity, AppConstValue.SHARED_PREFERENCES_USER_INFO, AppConstValue.USER_ID);
		if (!TextUtils.isEmpty(str_userId)) {
			userId = str_userId;
		}
		String str_mobileNumber = CommonUtil.getPreference(activity, AppConstValue.SHARED_PREFERENCES_USER_INFO, AppConstValue.USER_MOBILENUMBER);
		if (!TextUtils.isEmpty(str_mobileNumber)) {
			userMobile = str_mobileNumber;
		}
		String str_username = CommonUtil.getPreference(activity, AppConstValue.SHARED_PREFERENCES_USER_INFO, AppConstValue.USER_NAME);
		if (!TextUtils.isEmpty(str_username)) {
			userName = str_username;
		}
		String str_realName = CommonUtil.getPreference(activity, AppConstValue.SHARED_PREFERENCES_USER_INFO, AppConstValue.USER_REALNAME);
		if (!TextUtils.isEmpty(str_realName)) {
			userRealName = str_realName;
		}
		// If package lookup fails, the stack trace is printed and versionCode and versionName keep
		// their previous values.
		try {
			PackageManager packageManager = activity.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
			AppGlobal.versionName = packageInfo.versionName;
			AppGlobal.versionCode = packageInfo.versionCode;
			SystemLog.debug("AppGlobal", "init", "versionCode = " + versionCode + "; versionName = " + versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A non-empty stored host replaces NetConstValue.HOST_BASE_URL for every later request.
		// This read uses a different getPreference overload from the user fields.
		String baseUrl = CommonUtil.getPreference(activity, "wdb_host");
		if (!TextUtils.isEmpty(baseUrl)) {
			NetConstValue.HOST_BASE_URL = baseUrl;
		}
		
		// The baseUrl variable is reused here to hold the stored site phone.
		baseUrl = CommonUtil.getPreference(activity, "site_phone");
		if(!TextUtils.isEmpty(baseUrl)) {
			sitePhone = baseUrl;
		}
	}
	
	/**
	 * 清除
	 * <p>
	 * 用户需要关闭进度框和对话框等
	 */
	public static void clear() {
		// Closes whatever shared progress dialog and SysDialog are currently held.
		SysProgress.clear();
		SysDialog.clear();
	}
	
	/**
	 * 检查错误码和错误描述
	 * 
	 * <p>
	 * 请求报文返回的错误判断。如果需要添加，可以自己进行添加
	 * 
	 * @param context
	 * @param resultCode
	 * @param resultDesc
	 */
	public static void checkResultCode(Context context, String resultCode,
			String resultDesc) {
		// An empty or null code shows the generic server-error toast. Each known code shows an
		// OK-only dialog whose fresh Handler takes no action on the press. Any other code shows
		// resultDesc as a toast.
		if (TextUtils.isEmpty(resultCode)) {
			SysToast.showToast(context, R.string.net_server_error);
		} else if (NetConstValue.ERROR_CODE_SERVER_ERR.equals(resultCode)) {
			SysToast.showToast(context, R.string.net_code_server_exception);
		} else if (NetConstValue.NET_CODE_PHONE_EXIST.equals(resultCode)) {
			SysDialog.show(context, null, context.getResources()
					.getString(R.string.net_code_phone_exist), context
					.getResources().getString(R.string.btn_ok), null, true,
					new Handler());
		} else if (NetConstValue.NET_CODE_PHONE_NOT_EXIST.equals(resultCode)) {
			SysDialog.show(context, null, context.getResources().getString(
					R.string.net_code_phone_not_exist), context.getResources()
					.getString(R.string.btn_ok), null, true, new Handler());
		} else if (NetConstValue.NET_CODE_PHONE_ERR.equals(resultCode)) {
			SysDialog.show(context, null, context.getResources().getString(
					R.string.net_code_phone_err), context.getResources()
					.getString(R.string.btn_ok), null, true, new Handler());
		} else if (NetConstValue.NET_CODE_VERIFY_CODE_ERR.equals(resultCode)) {
			SysDialog.show(context, null, context.getResources().getString(
					R.string.net_code_verify_code_err), context.getResources()
					.getString(R.string.btn_ok), null, true, new Handler());
		} else if (NetConstValue.NET_CODE_LOGIN_PWD_ERR.equals(resultCode)) {
			SysDialog.show(context, null, context.getResources().getString(
					R.string.net_code_login_pwd_err), context.getResources()
					.getString(R.string.btn_ok), null, true, new Handler());
		} else if (NetConstValue.NET_CODE_OLD_PWD_ERROR.equals(resultCode)) {
			SysDialog.show(context, null, context.getResources().getString(
					R.string.net_code_old_pwd_err), context.getResources()
					.getString(R.string.btn_ok), null, true, new Handler());
		} else if (NetConstValue.NET_CODE_NEW_PHONE_EXIST.equals(resultCode)) {
			SysDialog.show(context, null, context.getResources().getString(
					R.string.net_code_new_phone_exist_err), context.getResources()
					.getString(R.string.btn_ok), null, true, new Handler());
		} else {
			SysToast.showToast(context, resultDesc);
		}
	}
	
	/**
	 * 根据编码给银行名字
	 * 
	 * @param bankId
	 */
	public static String getBankNameById(String bankId) {
		
		// A null or empty code returns "". A known code returns its name, for example "ICBC" gives
		// 工商银行. An unknown code such as "XYZ" is returned unchanged.
		String bankname =bankId;
		
		if(TextUtils.isEmpty(bankId)){
			bankname = "";
		}else{
			if("ICBC".equals(bankId)){
				bankname = "工商银行";
			}else if("ABC".equals(bankId)){
				bankname = "农业银行";
			}else if("CMB".equals(bankId)){
				bankname = "招商银行";
			}else if("CCB".equals(bankId)){
				bankname = "建设银行";
			}else if("BCCB".equals(bankId)){
				bankname = "北京银行";
			}else if("BJRCB".equals(bankId)){
				bankname = "北京农村商业银行";
			}else if("BOC".equals(bankId)){
				bankname = "中国银行";
			}else if("BOCOM".equals(bankId)){
				bankname = "交通银行";
			}else if("CMBC".equals(bankId)){
				bankname = "民生银行";
			}else if("BOS".equals(bankId)){
				bankname = "上海银行";
			}else if("CBHB".equals(bankId)){
				bankname = "渤海银行";
			}else if("CEB".equals(bankId)){
				bankname = "光大银行";
			}else if("CIB".equals(bankId)){
				bankname = "兴业银行";
			}else if("CITIC".equals(bankId)){
				bankname = "中信银行";
			}else if("CZB".equals(bankId)){
				bankname = "浙商银行";
			}else if("GDB".equals(bankId)){
				bankname = "广发银行";
			}else if("HKBEA".equals(bankId)){
				bankname = "东亚银行";
			}else if("HXB".equals(bankId)){
				bankname = "华夏银行";
			}else if("HZCB".equals(bankId)){
				bankname = "杭州银行";
			}else if("NJCB".equals(bankId)){
				bankname = "南京银行";
			}else if("PINGAN".equals(bankId)){
				bankname = "平安银行";
			}else if("PSBC".equals(bankId)){
				bankname = "邮储银行";
			}else if("SDB".equals(bankId)){
				bankname = "深发银行";
			}else if("SPDB".equals(bankId)){
				bankname = "浦发银行";
			}else if("SRCB".equals(bankId)){
				bankname = "上海农村商业银行";
			}
				
		}
		// The match is exact and case-sensitive, so "icbc" is returned as given.
		return bankname;
	}
}
