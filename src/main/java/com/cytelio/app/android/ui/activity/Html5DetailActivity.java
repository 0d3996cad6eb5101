/*
 * Hosts a web page and reports its outcome to the caller. onCreate reads the URL, method, post
 * data and flags naming the opening screen. initWebView tags the URL, configures the WebView,
 * installs the jsBridge object and loads the page. Bridge methods store a result code, and finish
 * turns it into RESULT_OK or RESULT_CANCELED for each set flag. pageUrl limits result calls to
 * pages under the HOST_H5_URL and HOST_BASE_URL prefixes.
 */
package com.cytelio.app.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cytelio.app.android.R;
import com.cytelio.app.android.helper.AppGlobal;
import com.cytelio.app.android.log.SystemLog;
import com.cytelio.app.android.net.NetConstValue;
import com.cytelio.app.android.sys.SysProgress;
import com.cytelio.app.android.utils.Base64Coder;
import com.cytelio.app.android.utils.CommonUtil;

/*
 * Html5详情页面
 */
public class Html5DetailActivity extends AbstarctBaseActivity {
	private WebView mWebView;
	private Handler mHandler = new Handler();
	private String url;
	/**
	 * Kept when the Intent has no "method" extra. Only "get" and "post" lead to a load.
	 */
	private String method = "get";
	private String postdata = "";
	private String html5Id;
	
	private boolean fromRegist = false;//从注册页面进入
	private boolean fromRecharge = false;//从充值页面进入
	private boolean fromDraw = false;//从提现页面进入
	private boolean fromInvest = false;//从投资页面进入
	/**
	 * Read from the "into" extra.
	 */
	private boolean fromInto = false;//从转入活期页面进入
	public static final String FROM_CLICKOK = "clickOk";
	public static final String FROM_ONLOAD = "onload";
	private Context mContext;
	private Activity mActivity;
	/**
	 * Starts as a value other than "000", so each check method reports RESULT_CANCELED unless a
	 * bridge call stored "000".
	 */
	private String resultCode="-123456";//默认结果
	/**
	 * Written on the UI thread and read in fromH5Page during bridge calls, which WebView runs on a
	 * background thread. volatile makes the latest write visible there.
	 */
	private volatile String pageUrl;//当前页面地址，只有本站（H5及服务端）页面可调用jsBridge
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mActivity = this;

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			url = bundle.getString("url");
			method = bundle.getString("method", method);
			postdata = bundle.getString("postdata");
			fromRegist = bundle.getBoolean("fromRegist",false);
			fromRecharge = bundle.getBoolean("fromRecharge",false);
			fromDraw = bundle.getBoolean("fromDraw",false);
			fromInvest = bundle.getBoolean("fromInvest",false);
			fromInto = bundle.getBoolean("into",false);
		}
		setContentView(R.layout.activity_html5_detail);
		
		initWebView();
	}
	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	
	private void initWebView() {
		if (!TextUtils.isEmpty(url)) {
			
			// Appends the marker as another query parameter, or starts a query. "page?a=1" becomes
			// "page?a=1&from=wdbapp", and "page" becomes "page?from=wdbapp".
			if(url.contains("?")){
				url = url + "&";
			}else {
				url = url + "?";
				
			}
			url = url + "from=wdbapp";
			SysProgress.show(this);
			mWebView = (WebView) findViewById(R.id.wv_html5);
			WebSettings setting = mWebView.getSettings();
			setting.setJavaScriptEnabled(true);
			setting.setDefaultTextEncodingName("UTF-8");
			setting.setJavaScriptCanOpenWindowsAutomatically(true);
			setting.setUseWideViewPort(true);
			setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			setting.setDisplayZoomControls(false);
			setting.setJavaScriptEnabled(true);
			setting.setAllowFileAccess(true);
			setting.setBuiltInZoomControls(true);
			setting.setSupportZoom(true);
			
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					pageUrl = url;
				}

				// Each link loads in this same WebView, and returning true keeps the system from
				// handling it. onPageStarted then records the new address.
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
			mWebView.setWebChromeClient(new WebChromeClient() {

	            @Override
	            public boolean onJsAlert (WebView view, String url, String message, JsResult result ) {
	            	return super.onJsAlert(view, url, message, result);
	            }

	            @Override
	            public void onProgressChanged(WebView view, int newProgress) {
	                super.onProgressChanged(view, newProgress);
	                SystemLog.debug(Html5DetailActivity.class.getSimpleName(),
	                        "onProgressChanged", "progress = " + newProgress);
	                if(newProgress == 100){
	                	SysProgress.close();
	                }
	            }

	        });
			
			mWebView.addJavascriptInterface(new WebAppInterface(Html5DetailActivity.this), "jsBridge");//jsBridge:js中对象的前缀
			// Set before loading, so fromH5Page has an address before the first onPageStarted.
			pageUrl = url;
			
			if (method.equals("get")) {
				SystemLog.debug(this.getClass().getSimpleName(), "initWebView", "url =" + url);
				mWebView.loadUrl(url);
			} else if (method.equals("post")) {
				try {
					// The body is postdata run through Base64Coder.encryptBase64, sent as bytes in
					// the platform default charset. A failure is only printed.
					mWebView.postUrl(url, Base64Coder.encryptBase64(postdata).getBytes());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the page history first and closes the screen only when there is none.
		// Returning true stops the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	@Override
	public void finish() {
		// All five checks run on every close. If several flags are set, the last setResult wins,
		// and fromRegist also starts MainActivity.
		checkFromRegist();
		checkFromRecharge();
		checkFromDraw();
		checkFromInvest();
		checkFromInto();
		super.finish();
	}
	
	private void checkFromRegist(){
		if(fromRegist){
			CommonUtil.setPreferenceBoolean(mContext, "isFirstOpen", false);
    		Intent it = new Intent(mContext, MainActivity.class);
			startActivity(it);
		}
	}
	
	private void checkFromRecharge(){
		if(fromRecharge){
    		if(resultCode.equals("000")){
    			setResult(RESULT_OK);
    		}else{
    			setResult(RESULT_CANCELED);
    		}
		}
	}
	
	private void checkFromDraw(){
		if(fromDraw){
    		if(resultCode.equals("000")){
    			setResult(RESULT_OK);
    		}else{
    			setResult(RESULT_CANCELED);
    		}
		}
	}
	private void checkFromInvest(){
		if(fromInvest){
    		if(resultCode.equals("000")){
    			setResult(RESULT_OK);
    		}else{
    			setResult(RESULT_CANCELED);
    		}
		}
	}
	
	private void checkFromInto(){
		if(fromInto){
    		if(resultCode.equals("000")){
    			setResult(RESULT_OK);
    		}else{
    			setResult(RESULT_CANCELED);
    		}
		}
	}
	
	private boolean fromH5Page(){
		String page = pageUrl;
		// The trailing "/" keeps an address whose host only starts with the same characters from
		// matching.
		return page != null && (page.startsWith(NetConstValue.HOST_H5_URL + "/")
				|| page.startsWith(NetConstValue.HOST_BASE_URL + "/"));
	}
	
	/**
	 * js调用的方法
	 * **/
	public class WebAppInterface {
		Context mContext;

		WebAppInterface(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void netSaveResult(String code, String from) {
			if(!fromH5Page()){
				return;
			}
			if(code!=null){
				resultCode = code;
			}
			if(from==null){
				from = "";
			}
			if(FROM_CLICKOK.equals(from)){
				finish();//点击完成按钮进入
			}
		}
		
		@JavascriptInterface
		public void cashResult(String code, String from) {
			if(!fromH5Page()){
				return;
			}
			if(code!=null){
				resultCode = code;
			}
			if(from==null){
				from = "";
			}
			if(FROM_CLICKOK.equals(from)){
				finish();//点击完成按钮进入
			}
		}
		
		/**
		 * 实名认证
		 * **/
		@JavascriptInterface
		public void accountResult(String code, String from, String realName) {
			if(!fromH5Page()){
				return;
			}
			if(code !=null){
				resultCode = code;
			}
			if(from==null){
				from = "";
			}
			// On "000" the real name goes to AppGlobal.userRealName, which CurrentOutActivity
			// checks before a transfer, and to the "user_info" preferences under "realName".
			if("000".equals(code)){
				AppGlobal.userRealName = realName;
				CommonUtil.setPreference(mContext,
						"user_info",
						"realName", realName);
			}
			if(FROM_CLICKOK.equals(from)){
				finish();//点击完成按钮进入
			}
		}
		
		@JavascriptInterface
		public void investResult(String code, String from) {
			if(!fromH5Page()){
				return;
			}
			if(code!=null){
				resultCode = code;
			}
			if(from==null){
				from = "";
			}
			if(FROM_CLICKOK.equals(from)){
				finish();//点击完成按钮进入
			}
		}
		
		@JavascriptInterface
		public void currentDepositResult(String code, String from) {
			if(!fromH5Page()){
				return;
			}
			if(code!=null){
				resultCode = code;
			}
			if(from==null){
				from = "";
			}
			if(FROM_CLICKOK.equals(from)){
				finish();//点击完成按钮进入
			}
		}
		
		@JavascriptInterface
		public void closeWebView() {
		    // finish still applies the result flags with whatever resultCode holds at that point.
		    finish();
		}
		
	}
}
