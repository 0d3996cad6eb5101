/*
 * Shows the "more" screen: a list of rows that open other activities, help pages, the phone dialer
 * or a version check, plus a logout button. Help, safety and about pages are opened in
 * Html5DetailActivity through openWebView with a GET and no post data. Logout is two-step: the
 * button opens a confirm dialog whose handler calls logout only on an OK click. logout then clears
 * the global login fields and saved preferences only after a success reply. The logout button's
 * enabled state and background follow checkLogin(), re-evaluated on resume, when the fragment is
 * shown or hidden, and after a successful logout.
 */
package com.cytelio.app.android.ui.fgmt;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cytelio.app.android.R;
import com.cytelio.app.android.flow.UpdateVerFlow;
import com.cytelio.app.android.helper.AppGlobal;
import com.cytelio.app.android.log.SystemLog;
import com.cytelio.app.android.net.NetConstValue;
import com.cytelio.app.android.net.NetWorkApi;
import com.cytelio.app.android.net.bean.JsonBeanBase;
import com.cytelio.app.android.net.parser.CommonJsonParser;
import com.cytelio.app.android.sys.SysDialog;
import com.cytelio.app.android.sys.SysToast;
import com.cytelio.app.android.ui.activity.Html5DetailActivity;
import com.cytelio.app.android.ui.activity.MainActivity;
import com.cytelio.app.android.ui.activity.RecommendFriendActivity;
import com.cytelio.app.android.ui.activity.SettingActivity;
import com.cytelio.app.android.ui.activity.UpdateActivity;
import com.cytelio.app.android.utils.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 更多界面
 */
public class FragmentMore extends BaseFragment {

	private View rootView;
	private TextView tvTitle;
	private RelativeLayout rlHytj;
	private RelativeLayout rlBzzx;
	private RelativeLayout rlKfdh;
	private RelativeLayout rlAqbz;
	private RelativeLayout rlGywm;
	private RelativeLayout rlGrsz;
	private RelativeLayout rlJcsj;
	/**
	 * Its enabled state and background are set only through setBtnLogoutState.
	 */
	private Button btnLogout;
	private TextView tvCheckUpdate;
	
	@Override
	public View onCreateLocalView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fgmt_more, null);
		
		tvTitle = (TextView) rootView.findViewById(R.id.tv_header_normal_title);
		tvTitle.setText(R.string.more_title);
		// 隐藏右按钮
		Button btnRight = (Button) rootView.findViewById(R.id.btn_header_normal_right);
		// The shared header layout includes a right button that this screen has no use for, so it
		// is removed from layout rather than just hidden.
		btnRight.setVisibility(View.GONE);
		
		rlHytj = (RelativeLayout)rootView.findViewById(R.id.rl_more_hytj);
		rlHytj.setOnClickListener(click);
		
		rlBzzx = (RelativeLayout)rootView.findViewById(R.id.rl_more_bzzx);
		rlBzzx.setOnClickListener(click);
		
		rlKfdh = (RelativeLayout)rootView.findViewById(R.id.rl_more_kfdh);
		rlKfdh.setOnClickListener(click);
		
		rlAqbz = (RelativeLayout)rootView.findViewById(R.id.rl_more_aqbz);
		rlAqbz.setOnClickListener(click);
		
		rlGywm = (RelativeLayout)rootView.findViewById(R.id.rl_more_gywm);
		rlGywm.setOnClickListener(click);
		
		rlGrsz = (RelativeLayout)rootView.findViewById(R.id.rl_more_grsz);
		rlGrsz.setOnClickListener(click);
		
		rlJcsj = (RelativeLayout)rootView.findViewById(R.id.rl_more_jcsj);
		rlJcsj.setOnClickListener(click);
		
		btnLogout = (Button)rootView.findViewById(R.id.btn_logout);
		btnLogout.setOnClickListener(click);
		
		return rootView;
	}
	
	/**
	 * 按钮事件监听
	 */
	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent it = null;
			Intent recommendIt = null;
			Intent updateIt = null;
			switch (v.getId()) {
				case R.id.rl_more_hytj:
					recommendIt = new Intent(mContext, RecommendFriendActivity.class);
					startActivity(recommendIt);
					break;
				case R.id.rl_more_bzzx:
				    // Help centre, safety and about pages are all built by appending a fixed path
				    // to NetConstValue.HOST_H5_URL.
				    openWebView(NetConstValue.HOST_H5_URL + "/wsite/bangzhuzhongxin.html");
					break;
				case R.id.rl_more_kfdh:
				    // ACTION_DIAL only opens the dialer with the site phone number filled in; the
				    // user still has to place the call.
				    Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + AppGlobal.sitePhone));
                    startActivity(intent);
					break;
				case R.id.rl_more_aqbz:
				    openWebView(NetConstValue.HOST_H5_URL + "/wsite/anquanbaozhang.html");
					break;
				case R.id.rl_more_gywm:
				    openWebView(NetConstValue.HOST_H5_URL + "/wsite/guanyuwom.html");
					break;
				case R.id.rl_more_grsz:
					it = new Intent(mContext, SettingActivity.class);
					startActivity(it);
					break;
				case R.id.rl_more_jcsj:
					updateIt = new Intent(mContext, UpdateActivity.class);
					startActivity(updateIt);
					break;
				case R.id.btn_logout:
					// Shows a confirm dialog and hands it logoutDialogHandler; nothing is sent to
					// the server until the dialog reports an OK click.
					SysDialog.show(mContext, null, mContext.getResources().getString(R.string.logout_confirm),
	        				mContext.getResources().getString(R.string.btn_ok), mContext.getResources().getString(R.string.btn_cancel),
					        true, logoutDialogHandler);
					break;
				default:
					break;
			}
		}
	};
	
	private void openWebView(String url) {
	    // Html5DetailActivity receives the url, the request method "get" and an empty post body as
	    // extras.
	    Intent webIt = new Intent(mContext, Html5DetailActivity.class);
        webIt.putExtra("url", url);
        webIt.putExtra("method", "get");
        webIt.putExtra("postdata", "");
        startActivity(webIt);
	}
	
	@Override
	protected void dealWithNet() {
	}

	@Override
	protected void dealWithoutNet() {
	}
	
	private void getNetData() {
		  
	}
	
	private void logout() {
		HashMap<String, String> params = new HashMap<String, String>();
		/* 设置用户id */
		params.put("userId", AppGlobal.userId);
		
		NetWorkApi netWorkApi = new NetWorkApi();
		netWorkApi.doReqHttpGet("/wdbservice/loginOut", 
				params, 
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        CommonJsonParser parser = new CommonJsonParser();
                        JsonBeanBase bean = parser.parse(response, JsonBeanBase.class);
                        // 判断返回值
                        if (bean == null || !bean.getResult_code().equals(NetConstValue.NET_CODE_SUCCESS)) {
                        	if (bean != null) {
                        		AppGlobal.checkResultCode(mContext, 
                        				bean.getResult_code(), bean.getResult_desc());
                        	}
                            return;
                        }

                        // 清空登录账号全局变量
                        AppGlobal.userId = null;
                        AppGlobal.userRealName = null;
                        AppGlobal.userName = null;
                        AppGlobal.userMobile = null;
                        
                        // 清空已保存的登录账号信息
                        ArrayList<String> keys = new ArrayList<String>();
                        // These four keys are removed from the "user_info" preference file in one
                        // CommonUtil.removePreference call.
                        keys.add("id");
                        keys.add("username");
                        keys.add("mobileNumber");
                        keys.add("realName");
                        CommonUtil.removePreference(mContext, "user_info", keys);
                        
                        // Re-evaluates the button right away so it reflects the logout without
                        // waiting for the next resume.
                        setBtnLogoutState(checkLogin());
                    }
                }, 
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        SysToast.showToast(mContext, R.string.net_server_error);
                        SystemLog.error("FragmentMore", "errorListener", error.getMessage());
                        // dealWithoutNet has an empty body here, so a network error leaves the
                        // user logged in and only shows a toast and logs.
                        dealWithoutNet();
                    }
                });
	}
	
	private boolean dealErrorResponse() {
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();

        // Login can change while another screen is on top, so the button state is recomputed each
        // time the fragment resumes.
        setBtnLogoutState(checkLogin());
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
	    super.onHiddenChanged(hidden);

        // Also recomputed on each hide or show, because switching tabs toggles visibility without
        // a resume.
        setBtnLogoutState(checkLogin());
	}
    
    private void setBtnLogoutState(boolean isLogin) {
        // A logged-in user gets an enabled button with the selector background; otherwise it is
        // disabled and given the fixed red background.
        if (isLogin) {
			btnLogout.setEnabled(true);
			btnLogout.setBackgroundResource(R.drawable.btn_invest_rightnow_bg_selector);
		} else {
			btnLogout.setEnabled(false);
			btnLogout.setBackgroundResource(R.mipmap.btn_bg_red_focus);
		}
    }
    
    /**
     * Reacts to UpdateVerFlow result codes: a toast for already newest or for a failed check, and
     * for UPDVER_EXIT a restart of MainActivity.
     */
    private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Intent it = null;
			switch (msg.what) {
				case UpdateVerFlow.UPDVER_NEWEST:
					Toast.makeText(mContext, R.string.update_ver_newest, Toast.LENGTH_LONG).show();
					break;
				case UpdateVerFlow.UPDVER_EXIT:
					it = new Intent(mContext, MainActivity.class);
					// FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing
					// MainActivity, and from_ver_upd tells MainActivity that the start came from
					// the version-update flow.
					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					it.putExtra("from_ver_upd", true);
					startActivity(it);
					break;
				case UpdateVerFlow.UPDVER_ERROR:
					Toast.makeText(mContext, R.string.new_version_check_fail, Toast.LENGTH_LONG).show();
					break;
				default:
					break;
			}
		}
    	
    };
    
    /**
     * Receives the confirm dialog's result; only the OK-click code starts logout, so any other
     * message, such as a cancel, does nothing.
     */
    private Handler logoutDialogHandler = new Handler() {
    	
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SysDialog.DIALOG_CALLBACK_HANDLER_WHAT_OKCLICK:
                	logout();
                    break;
                default:
                    break;
            }
        }
    };
    
}
