/*
 * Test screen that hosts a WebView with JavaScript enabled, loads a fixed demo page and exposes a
 * WebAppInterface to page script under the name jsBridge. The page calls the bridge methods to
 * report the result code of an operation, and every bridge method ends by finishing the activity.
 * accountResult also records the real name when the code is "000".
 */
package com.cytelio.app.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cytelio.app.android.R;
import com.cytelio.app.android.helper.AppGlobal;
import com.cytelio.app.android.net.NetConstValue;
import com.cytelio.app.android.sys.SysToast;
import com.cytelio.app.android.utils.CommonUtil;

public class TestWebViewActivity extends Activity {
	private Context mContext;
	private Activity mActivity;
	private WebView mWebView;
	
	String url = NetConstValue.HOST_BASE_URL + "/wdbservice/recharge";
	String params = "{\"userId\":\"123456\", "
			+ "\"cash\":\"10\", "
			+ "\"url\":\"http://www.baidu.com\"}";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mActivity = this;
		setContentView(R.layout.activity_test_webview);
		initWebView();
	}
	
	private void initWebView(){
		mWebView = (WebView)this.findViewById(R.id.wv_html5);
		WebSettings setting = mWebView.getSettings();
		// JavaScript has to be on for the page to reach the jsBridge object registered below.
		setting.setJavaScriptEnabled(true);
		setting.setDefaultTextEncodingName("UTF-8");    // 设置编码集
		// Both client overrides only pass through to the default WebViewClient and WebChromeClient
		// behaviour.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        return super.shouldOverrideUrlLoading(view, url);
		    }
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			 @Override
			 public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			     return super.onJsAlert(view, url, message, result);
			 }
		});
		// Only methods annotated with @JavascriptInterface are callable from script, as
		// jsBridge.methodName(...).
		mWebView.addJavascriptInterface(new WebAppInterface(this), "jsBridge");
		mWebView.loadUrl("http://h5.app.example:88/wsite/backPage/demo.html");
	}
	
	/**
	 * Non-static inner class, so finish() in its methods closes the enclosing activity; mContext
	 * is that activity, passed in from initWebView.
	 */
	public class WebAppInterface {
	    Context mContext;
	    
	    /** Instantiate the interface and set the context */
	    WebAppInterface(Context c) {
	        mContext = c;
	    }

	    /** Show a toast from the web page and close */
	    @JavascriptInterface
	    public void netSaveResult(String code) {
	    	SysToast.showToast(mContext, "from netSaveResult code = " + code);
	        finish();
	    }

	    @JavascriptInterface
	    public void cashResult(String code) {
	    	finish();
	    }

	    /** Show a toast from the web page, store the real name on success and close */
	    @JavascriptInterface
	    public void accountResult(String code, String realName) {
	    	SysToast.showToast(mContext, "from netSaveResult code = " + code + "; realName = " + realName);
	    	// Only code "000" updates AppGlobal.userRealName and the user_info preference; any
	    	// other code just shows the toast and closes.
	    	if(code.equals("000")){
	    		AppGlobal.userRealName = realName;
	    		CommonUtil.setPreference(mContext, "user_info", "realName", realName);
	    	}
	    	finish();
	    }

	    @JavascriptInterface
	    public void investResult(String code) {
	    	finish();
	    }
	}
}
