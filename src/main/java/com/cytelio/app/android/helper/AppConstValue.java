/*
 * Holds app-wide constants: dialog result codes, the user-info SharedPreferences file name and its
 * keys, the external storage folder, project status strings, and login-screen flag keys.
 * AppGlobal.init reads the user keys, and UpdateVerFlow builds its APK path from SD_FOLDER_PATH.
 */
package com.cytelio.app.android.helper;

import android.os.Environment;

/**
 * 系统级定义的常量值
 */
public class AppConstValue {

    // 取消当前 仅仅取消当前的activity，如果还有前一个activity，才会前进到前一个
    public static final int DIALOG_BACK = -1;

    // 点击确定，在对话框和sys_view里共用
    public static final int DIALOG_OK = 1;

    // 点击取消，在对话框和sys_view里共用
    public static final int DIALOG_CANCEL = 2;

    // 退出程序，同时会中断当前流程的处理
    public static final int EXIT_APPLICATION = 10101;

    // sharedPreference的对象相关的值定义
    public static final String SHARED_PREFERENCES_USER_INFO = "user_info";
    
    /**
     * These keys are looked up in the SHARED_PREFERENCES_USER_INFO file by AppGlobal.init to fill
     * the static user fields.
     */
    public static final String USER_ID = "id"; 
    public static final String USER_NAME = "username";
    public static final String USER_MOBILENUMBER = "mobileNumber"; 
    public static final String USER_REALNAME="realName";

    public static final String UNUSED ="unused";
    public static final String TYPEID_CURRENT_INTEREST = "current_interest";
    
    // SD卡相关常量定义
    public static final String SD_FOLDER_PATH =Environment.getExternalStorageDirectory().getAbsolutePath() + "/cytelio/";
    //使用中的优惠券
    public static final String USED = "used";
    //正在筹款中
  	public static final String PROJECT_STATUS_RAISING = "raising";
  	//等待筹款
  	public static final String PROJECT_STATUS_WAITING_FUNDRAISINGRAISING="waiting_fundraising";
  	//复核
  	public static final String PROJECT_STATUS_RECHECK="recheck";
  	//还款中
  	public static final String PROJECT_STATUS_REPAYING="repaying";
  	//已完成
  	public static final String PROJECT_STATUS_COMPLETE="complete";
	//登录界面启动半透明的漂浮窗口
	public static final String FLOAT_FLAG="float_is_open";
	//登录界面推送点击首页左上角小图标
	public static final String PUSH_FLAG="push_is_open";
  
}
