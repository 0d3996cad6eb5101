/*
 * Update-check screen. onCreate shows the installed version, disables the update button and calls
 * checkUpdate, which sends the login OS, the IMEI and the environment status to
 * AppGlobal.updateAppUrl. On a successful reply, the parsed CheckVersionBean is kept in a field.
 * When its versionCode is higher than AppGlobal.versionCode, the release notes are shown and the
 * button is enabled. Tapping the button downloads the package from the bean's update path as raw
 * bytes, writes it to a fixed file in the SD folder and opens the system installer on it. Each
 * network step shows a progress dialog, which its success and error listeners close.
 */
package com.cytelio.app.android.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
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
import com.cytelio.app.android.sys.SysProgress;
import com.cytelio.app.android.utils.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

// 检查升级
public class UpdateActivity extends AbstarctBaseActivity {
	/**
	 * Download directory under the app's SD folder; the package always goes to the same file in
	 * it.
	 */
	private static final String APK_PATH = AppConstValue.SD_FOLDER_PATH
			+ "/apk_file";
	private static final String APK_FILE = APK_PATH + "/cytelio.apk";

	private Button mBtnBack;
	private TextView tvTitle;

	private TextView tvCurrentVersion; // 当前版本
	private TextView tvLastVersion; // 最新版本号
	private TextView tvNewUpdate; // 新的特性
	private Button mBtnUpdate; // 升级按钮
	
	private CheckVersionBean bean;

	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_update:
				update(); // 升级
				break;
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
		setContentView(R.layout.activity_update);

		tvTitle = (TextView) findViewById(R.id.tv_headerback_title);
		tvTitle.setText(R.string.more_jcsj);
		mBtnBack = (Button) findViewById(R.id.btn_header_back);
		mBtnBack.setOnClickListener(click);

		tvCurrentVersion = (TextView) findViewById(R.id.tv_current_version);
		tvCurrentVersion.setText(String.format(
				getResString(R.string.current_version), AppGlobal.versionName));
		tvLastVersion = (TextView) findViewById(R.id.tv_last_version);
		tvNewUpdate = (TextView) findViewById(R.id.tv_new_update);
		mBtnUpdate = (Button) findViewById(R.id.btn_update);
		mBtnUpdate.setOnClickListener(click);

		// The button stays disabled with a plain background until responseListener finds a newer
		// version code.
		mBtnUpdate.setEnabled(false);
		mBtnUpdate
				.setBackgroundResource(R.mipmap.btn_bg_big_babyblue);

		checkUpdate();
	}

	// 检查版本更新
	private void checkUpdate() {
		SysProgress.show(mContext, mContext.getResources().getString(
				R.string.progress_txt)); // 展示进度条
		HashMap<String, String> params = new HashMap<String, String>();
		// Request fields for the version check: OS flag "1", the device IMEI and the configured
		// update environment.
		params.put("loginOS", "1");
		params.put("imei", CommonUtil.getIMEI(mContext));
		params.put("status", NetConstValue.APP_UPDATE_ENV);
		NetWorkApi netWork = new NetWorkApi();
		netWork.updateVersion(AppGlobal.updateAppUrl, params,
				responseListener(), errorListener());
	}

	// 检查版本更新成功
	private Response.Listener<String> responseListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				SysProgress.close(); // 关闭进度条

				CommonJsonParser parser = new CommonJsonParser();
				// Kept in a field because update() later reads its version code and update path;
				// if parsing fails it stays null and the button stays disabled.
				bean = (CheckVersionBean) parser.parse(response, CheckVersionBean.class);
				if (bean != null
						&& bean.getResult_code().equals(NetConstValue.NET_CODE_SUCCESS)) {
					tvLastVersion.setText(String.format(getResString(R.string.last_version), bean.getVersionName()));
					// 拼接描述：新功能+"<br />" + bug修复
					StringBuffer sb = new StringBuffer();
					// Example: versionDesc "A" and bugDesc "B" build 新功能：<br />A<br />Bug修复：<br
					// />B, which Html.fromHtml shows as four lines; an empty part is left out with
					// its heading.
					if(!TextUtils.isEmpty(bean.getVersionDesc())){
						sb.append("新功能：<br />");
						sb.append(bean.getVersionDesc());
						sb.append("<br />");						
					}
					if(!TextUtils.isEmpty(bean.getBugDesc())){
						sb.append("Bug修复：<br />");
						sb.append(bean.getBugDesc());	
					}
					// The check compares integer codes, not names: a server code of 12 against an
					// installed 11 shows the notes and enables the button, while an equal code
					// leaves both unchanged.
					if(bean.getVersionCode() > AppGlobal.versionCode){
						tvNewUpdate.setText(Html.fromHtml(sb.toString()));
						mBtnUpdate.setEnabled(true);
						mBtnUpdate.setBackgroundResource(R.drawable.update_btn_bg_selector);
					}
				}	
			}
		};
	}

	// 检查版本更新失败
	private Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				SysProgress.close(); // 关闭进度条
				Toast.makeText(mContext, mContext.getResources().getString(R.string.net_server_error), Toast.LENGTH_LONG).show();
				SystemLog.debug("UpdateActivity", "errorListener", error.getMessage());
			}
		};
	}

	// 更新
	private void update() {
		// Repeats the version check, so a tap does nothing unless a newer bean has arrived.
		if(bean != null){
			if(bean.getVersionCode() > AppGlobal.versionCode) {
				// 下载APK并安装
				downloadAndInstallApk();
			}
		}

	}

	private void downloadAndInstallApk() {
		SysProgress.show(mContext, mContext.getResources().getString( 
				R.string.progress_update)); // 展示进度条
		NetWorkApi netWork = new NetWorkApi();
		netWork.DownloadApk(bean.getUpdatePath(), downrespListener(), downerrorListener());
		
	}

	// 下载apk成功
	private Response.Listener<byte[]> downrespListener() {
		return new Response.Listener<byte[]>() {
			@Override
			public void onResponse(byte[] response) {
				SystemLog.debug("response:" + response.length);
				if (response != null) {
					try {
						File dirFile = new File(APK_PATH);
						// mkdirs creates any missing parent folders too; if the directory still
						// can't be made, opening the stream below throws into the catch.
						if (!dirFile.exists()) {
							dirFile.mkdirs();
						}
						File file = new File(APK_FILE);
						// Opening a FileOutputStream truncates any existing file, so each download
						// replaces the previous package.
						FileOutputStream fileOutputStream = new FileOutputStream(file);
						fileOutputStream.write(response, 0, response.length);
						fileOutputStream.flush();
						fileOutputStream.close();
						// The dialog closes only after the bytes are written and flushed, and then
						// install() hands the file to the installer.
						SysProgress.close(); // 关闭进度条
						install(); // 安装apk
					} catch (Exception e) {
						SysProgress.close(); // 关闭进度条
						SystemLog.error("UpdateActivity",
								"downloadAndInstallApk", e.toString());
						Toast.makeText(mContext,
								R.string.download_apk_fail, Toast.LENGTH_LONG).show();
					}
				}
			}
		};
	}

	// 下载apk失败
	private Response.ErrorListener downerrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				SysProgress.close(); // 关闭进度条
				Toast.makeText(mContext, mContext.getResources().getString(R.string.net_server_error), Toast.LENGTH_LONG).show();
				SystemLog.error("UpdateActivity", "errorListener", error.getMessage());
			}
		};
	}

	// 安装apk
	private void install() {
		SystemLog.debug("UpdateVerFlow:install");
		Intent it = new Intent();
		it.setAction(Intent.ACTION_VIEW);
		// ACTION_VIEW with the package-archive MIME type asks the system package installer to open
		// the saved file through its file: URI.
		it.setDataAndType(Uri.fromFile(new File(APK_FILE)),
				"application/vnd.android.package-archive");
		mContext.startActivity(it);
	}
}
