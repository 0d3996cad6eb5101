/*
 * Checks the server for a newer app build, offers it in a dialog, and, if the user accepts,
 * downloads, verifies and installs the APK. startFlow posts the check request. responseListener
 * parses the reply into the shared bean field, compares its version code with
 * AppGlobal.versionCode through checkUpdate, and then either shows the dialog or sends a status
 * code to the caller's Handler. The dialog's button arrives in updDialoghandler, which starts the
 * download. The download listener writes the bytes to APK_FILE, checks them against the installed
 * package, and launches the installer or calls updFail. Every path after a successful parse reads
 * bean.
 */
package com.cytelio.app.android.flow;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cytelio.app.android.R;
import com.cytelio.app.android.helper.AppConstValue;
import com.cytelio.app.android.helper.AppGlobal;
import com.cytelio.app.android.log.SystemLog;
import com.cytelio.app.android.net.NetConstValue;
import com.cytelio.app.android.net.NetWorkApi;
import com.cytelio.app.android.net.bean.CheckVersionBean;
import com.cytelio.app.android.net.parser.CommonJsonParser;
import com.cytelio.app.android.sys.SysDialog;
import com.cytelio.app.android.sys.SysProgress;
import com.cytelio.app.android.utils.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * 检查更新流程类
 */
public class UpdateVerFlow {

	//当前不需要更新
	public static final int UPDVER_NO_UPDATE = 100;
	/**
	 * These status codes are sent as empty messages to the caller's Handler. NO_UPDATE also ends
	 * network failures, and NEWEST also ends unparsable replies and unknown result codes.
	 */
	public static final int UPDVER_NEWEST = 101; // 已经是最新的版本
	public static final int UPDVER_EXIT = 102; // 退出layout
	public static final int UPDVER_ERROR = 103; // 更新失败
	
	//调用位置
	public static final int CALL_TYPE_SYS_INIT = 110;		// 从启动位置调用
	/**
	 * The call type decides whether a progress dialog is shown during the check and which code is
	 * sent when no newer build exists.
	 */
	public static final int CALL_TYPE_SETTING = 111;		// 从设置的时候调用
	

	private static final String APK_PATH = AppConstValue.SD_FOLDER_PATH + "/apk_file";
	/**
	 * Every download writes to this one fixed file, so a new download replaces the previous one.
	 */
	private static final String APK_FILE = APK_PATH + "/cytelio.apk";
	private Context mContext = null ;
	private Handler mHandler = null ;
	private int mCallType = CALL_TYPE_SYS_INIT;
	/**
	 * Only checkUpdate writes this field, copying the installed version code into it.
	 */
	private int versionCode=0;
	/**
	 * Holds the last parsed check reply. The dialog handler, the download and updFail all read its
	 * isOptional and updatePath.
	 */
	private CheckVersionBean bean = null;
	/**
	 * Built in init, so it is bound to the Looper of the thread that constructed this flow.
	 * updFail posts its toast through it.
	 */
	private Handler mLocalHandler = null;
	/**
	 * 
	 * 构造函数
	 * 
	 * @param ctx
	 * @param type 调用类型，系统启动还是设置界面调用
	 * @param handler 主界面消息Handler
	 */
	public UpdateVerFlow(Context ctx, int type, Handler handler) {
		mContext = ctx;
		mHandler = handler;
		mCallType = type;
		
		// init must run here, because updFail relies on mLocalHandler being set.
		init();
	}
	
	/**
	 * 初始化所有变量
	 */
	private void init(){
		mLocalHandler = new Handler();
	}
	
	/**
	 * 
	 * 方法功能：开始更新流程
	 * 
	 * <p>
	 * 从sevice网络取数，成功后回调responseListener
	 */
	public void startFlow(){
		// A progress dialog is shown only when the check comes from settings; the launch check
		// runs silently.
		if(mCallType == CALL_TYPE_SETTING) {
			SysProgress.show(mContext, mContext.getResources().getString(R.string.progress_txt));
		}
		
		HashMap<String,String> mapPar = new HashMap<String,String>();
		
		// The request carries the device IMEI from CommonUtil and the environment value from
		// NetConstValue; the reply is parsed as CheckVersionBean JSON.
		mapPar.put("loginOS", "1");
		mapPar.put("imei", CommonUtil.getIMEI(mContext));
		mapPar.put("status", NetConstValue.APP_UPDATE_ENV);
		
		NetWorkApi netWork = new NetWorkApi();
		// The reply goes to responseListener and a network failure goes to errorListener.
		netWork.updateVersion(AppGlobal.updateAppUrl, mapPar, responseListener(), errorListener());
	}
	/**
	 * 
	 * 方法功能：检查更新回复报文
	 */

	private Response.Listener<String> responseListener() {

		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				CommonJsonParser parser = new CommonJsonParser();
				bean = (CheckVersionBean) parser.parse(response, CheckVersionBean.class);
				//关闭等待进度条
				if(mCallType == CALL_TYPE_SETTING) {
					// Closes the progress dialog opened in startFlow before any branch runs, so no
					// outcome leaves it showing.
					SysProgress.close();
				}
				// A null parse result counts as a failed check: a toast is shown and NEWEST is
				// sent.
				if( null == bean){
					//版本更新失败
					Toast.makeText(mContext, R.string.new_version_check_fail, Toast.LENGTH_LONG).show();
					if(mHandler != null) {
						mHandler.sendEmptyMessage(UPDVER_NEWEST);
					}
				}else{
					String code = bean.getResult_code();
					if(NetConstValue.NET_CODE_SUCCESS.equals(code)){
						 // A missing or non-positive server version code is treated as no update,
						 // whatever the call type.
						 if(bean.getVersionCode()<=0){
		                		SystemLog.error("UpdateVerFlow", "onResponse", "version code is null");
		                		Toast.makeText(mContext, R.string.update_ver_newest, Toast.LENGTH_LONG).show();
		                		mHandler.sendEmptyMessage(UPDVER_NO_UPDATE);
					     }else if(checkUpdate(bean.getVersionCode())){
					    	//显示是否需要更新
			                showUpdInfo(bean.getVersionDesc(),bean.getBugDesc());
					     }else{
					    	//当前已经是最新版本
					    	 if(mHandler != null) {
					    		 // At launch NO_UPDATE lets startup continue; from settings NEWEST
					    		 // reports that the app is already current.
					    		 if(mCallType == CALL_TYPE_SYS_INIT) {
									mHandler.sendEmptyMessage(UPDVER_NO_UPDATE);
					    		 }else if(mCallType == CALL_TYPE_SETTING) {
					    			 mHandler.sendEmptyMessage(UPDVER_NEWEST);
					    		 }
							}
					    }
					}else if(NetConstValue.ERROR_CODE_SERVER_ERR.equals(bean.getResult_code())){
						// For the server-error code only the server's description is shown as a
						// toast; the caller's Handler gets no message.
						Toast.makeText(mContext, bean.getResult_desc(), Toast.LENGTH_LONG).show();
					}else{
						//版本更新失败
						Toast.makeText(mContext, R.string.new_version_check_fail, Toast.LENGTH_LONG).show();
						if(mHandler != null) {
							mHandler.sendEmptyMessage(UPDVER_NEWEST);
						}
					}
				}
			}
		};
	}
	/**
	 * 
	 * 方法功能：网络状态异常
	 */
	private Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				// Any network failure of the check sends NO_UPDATE, so the caller proceeds as if
				// no update existed.
				Toast.makeText(mContext, mContext.getResources().getString(R.string.net_server_error), Toast.LENGTH_LONG).show();
				SystemLog.debug("UpdateVerFlow", "errorListener", error.getMessage());
				if(mCallType == CALL_TYPE_SETTING) {
					SysProgress.close();
				}
				mHandler.sendEmptyMessage(UPDVER_NO_UPDATE);
			
			}
		};
	}
	/**
	 * 
	 * 方法功能：显示升级信息
	 */
	private void showUpdInfo(String prompt,String fix){
		if(mCallType == CALL_TYPE_SETTING) {
			SysProgress.close();
		}
		
		//弹出对话框
		String title = mContext.getResources().getString(R.string.update_ver_prompt);
		String buttonOkTxt = "马上升级";
		String buttonCancelTxt ;
		if("1".equals(bean.getIsOptional())){
			buttonCancelTxt = "稍后升级";
		}else{
			buttonCancelTxt = "稍后升级";
		}
		StringBuffer message = new StringBuffer();
		// The message uses <br /> separators, and an empty prompt or fix drops its section; with
		// both empty the dialog text is empty.
		if(!TextUtils.isEmpty(prompt))
		{
			message.append("新功能：<br />");
			message.append(prompt);
			message.append("<br />");
		}
		if(!TextUtils.isEmpty(fix))
		{
			message.append("Bug修复：<br />");
			message.append(fix);
		}
		// The dialog reports the pressed button to updDialoghandler.
		SysDialog.show(mContext, title, message.toString(), buttonOkTxt,
				buttonCancelTxt, false, updDialoghandler);
	}
	
	// 处理升级对话框的按钮结果
	private Handler updDialoghandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// isOptional is read again at click time from bean. With "1", cancel sends
			// UPDVER_EXIT; any other value sends NO_UPDATE.
			String type = bean.getIsOptional();
			switch (msg.what) {
			case SysDialog.DIALOG_CALLBACK_HANDLER_WHAT_OKCLICK:
				downloadAndInstallApk();

				break;
			case SysDialog.DIALOG_CALLBACK_HANDLER_WHAT_CANCELCLICK:
				if("1".equals(type)){
					//强制升级 点击取消退出layout
					mHandler.sendEmptyMessage(UPDVER_EXIT);
				}else{
					//普通升级
					mHandler.sendEmptyMessage(UPDVER_NO_UPDATE);
				}	
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 * The server code must be strictly greater: server 12 against installed 10 returns true, and
	 * 10 against 10 returns false. If AppGlobal.init never read the package info, the installed
	 * code is 0, so any positive server code counts as newer.
	 */
	private boolean checkUpdate(int version){
		versionCode = AppGlobal.versionCode;
		if(version<=versionCode){
			return false;
		}else{
			return true;
		}
	}
	/**
	 * 
	 * 方法功能：下载并安装
	 */
	private void downloadAndInstallApk(){
        // This progress dialog is shown for both call types and closed by whichever download
        // listener runs.
        SysProgress.show(mContext, mContext.getResources().getString(R.string.progress_update));
        NetWorkApi netWork = new NetWorkApi();
        netWork.DownloadApk(bean.getUpdatePath(), downrespListener(), downerrorListener());
	}
	private Response.Listener<byte[]> downrespListener() {

		return new Response.Listener<byte[]>() {
			@Override
			public void onResponse(byte[] response) {
				SystemLog.debug("response:" + response.length);
				FileOutputStream fileOutputStream = null;
				if (null != response) {
					try {
						// mkdirs creates any missing parent folders. FileOutputStream then
						// truncates an existing APK_FILE before the new bytes are written.
						File dirFile = new File(APK_PATH);
						if(!dirFile.exists()){
							dirFile.mkdirs();
						}
						File file = new File(APK_FILE);
						fileOutputStream = new FileOutputStream(file);
						fileOutputStream.write(response, 0, response.length);
						fileOutputStream.flush();
						
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
						// The progress dialog closes before verification, so it is already gone
						// when install starts the installer or updFail reports failure.
						SysProgress.close();
						//下载成功，校验签名后进行安装
						if (isSignedAsInstalledApp(file)) {
							install();
						} else {
							SystemLog.error("UpdateVerFlow", "downloadAndInstallApk", "apk signature mismatch");
							updFail();
						}
					} catch (Exception e) {
						// Any exception, including NameNotFoundException from the signature check,
						// closes the stream if it is open, closes the progress dialog, and reports
						// through updFail.
						SystemLog.error("UpdateVerFlow", "downloadAndInstallApk", e.toString());
						try {
							if (fileOutputStream != null) {
								fileOutputStream.close();
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						SysProgress.close();
						updFail();
					}
				}
			}
		};
	}
	
	/**
	 * 
	 * 方法功能：网络状态异常
	 */
	private Response.ErrorListener downerrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			    // A download network error always sends NO_UPDATE, even when isOptional is "1";
			    // only updFail sends EXIT for that case.
			    Toast.makeText(mContext, mContext.getResources().getString(R.string.net_server_error), Toast.LENGTH_LONG).show();
				SystemLog.debug("UpdateVerFlow", "errorListener", error.getMessage());
				SysProgress.close();
				//下载失败不退出程序
				mHandler.sendEmptyMessage(UPDVER_NO_UPDATE);
				
			}
		};
	}
	
	private void updFail() {
		// The toast is posted through mLocalHandler, while the status message is sent directly to
		// the caller's Handler.
		mLocalHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, R.string.download_apk_fail, Toast.LENGTH_LONG).show();
			}
		});
		
		// With isOptional "1" a failed download sends UPDVER_EXIT; otherwise it sends
		// UPDVER_ERROR.
		if("1".equals(bean.getIsOptional())){
			//强制升级时更新失败,进入layout
			mHandler.sendEmptyMessage(UPDVER_EXIT);
		}else{
			//普通升级 发送更新失败
			mHandler.sendEmptyMessage(UPDVER_ERROR);
		}
		
	}
	
	/**
	 * 校验下载的安装包与当前应用包名及签名一致
	 */
	private boolean isSignedAsInstalledApp(File apkFile) throws PackageManager.NameNotFoundException {
		PackageManager pm = mContext.getPackageManager();
		// The result is null when the file cannot be parsed as a package, and that case returns
		// false below.
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
				|| !mContext.getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		PackageInfo installedInfo = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
		if (installedInfo.signatures == null || installedInfo.signatures.length == 0) {
			return false;
		}
		// The signatures are compared as sets, so order and repeats are ignored. Archive {A}
		// against installed {A} is true; {A,B} against {A} is false.
		return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
				.equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
	}
	
	/**
	 * 安装
	 * */
	private void install() {
		
		SystemLog.debug("UpdateVerFlow:install");
		// A VIEW intent with a file Uri and the package-archive MIME type hands APK_FILE to the
		// system installer.
		Intent it = new Intent();
		it.setAction("android.intent.action.VIEW");
		File file = new File(APK_FILE);
		it.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		mContext.startActivity(it);
	}
	
	@SuppressWarnings("unused")
	private String getChannelId(Context context) {
		String appNetWorkChannel;
		try {
			// A non-empty AppGlobal.channel wins. Otherwise the APK_UPDATE_CHANNEL value is read
			// from the manifest meta-data, and a missing package yields "".
			if (!TextUtils.isEmpty(AppGlobal.channel)) {
				appNetWorkChannel = AppGlobal.channel;
			} else {
				ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				appNetWorkChannel = appInfo.metaData.getString("APK_UPDATE_CHANNEL");
			}

		} catch (PackageManager.NameNotFoundException e) {
			SystemLog.error("UpdateVerFlow", "getChannelId", e.toString());
			appNetWorkChannel = "";
		}
		return appNetWorkChannel;
	}
}
