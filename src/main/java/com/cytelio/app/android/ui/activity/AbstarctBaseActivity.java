/*
 * Base activity for the app's screens, sharing setup, login state helpers and one server check.
 * onCreate stores the activity as mContext, runs an overridable hook, then starts the push agent.
 * onResume and onPause forward to MobclickAgent analytics. User identity lives in static AppGlobal
 * fields: initUserInfo loads them from the "user_info" preferences and clearUserInfo blanks them
 * and removes the same four keys. checkIsLogin shows the shared progress dialog, asks the server,
 * and reports back through the caller's handler with what 100 on success or 411 otherwise.
 */
package com.cytelio.app.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.cytelio.app.android.R;
import com.cytelio.app.android.helper.AppGlobal;
import com.cytelio.app.android.log.SystemLog;
import com.cytelio.app.android.net.NetConstValue;
import com.cytelio.app.android.net.NetWorkApi;
import com.cytelio.app.android.net.bean.JsonBeanBase;
import com.cytelio.app.android.net.parser.CommonJsonParser;
import com.cytelio.app.android.sys.SysDialog;
import com.cytelio.app.android.sys.SysProgress;
import com.cytelio.app.android.utils.CommonUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public abstract class AbstarctBaseActivity extends FragmentActivity {
    /**
     * Set in onCreate, so it is null for code that runs before onCreate.
     */
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        // 在onAppStart调用之前的准备
        initBeforePushAppStart();

        // 初始化push
        PushAgent.getInstance(mContext).onAppStart();
    }

    // 在onAppStart调用之前的准备, 子类可覆盖
    protected void initBeforePushAppStart() {
    }

    /**
     * Logged in means both the user id and the mobile number are non-empty; null and "" both count
     * as missing.
     */
    protected boolean checkLogin() {
        boolean flag1 = !TextUtils.isEmpty(AppGlobal.userId);
        boolean flag2 = !TextUtils.isEmpty(AppGlobal.userMobile);

        SystemLog.debug("AbstarctBaseActivity", "checkLigin", "flag1=" + flag1
                + "; flag2=" + flag2);

        return (flag1 && flag2);
    }

    protected boolean checkRealName() {
        return !TextUtils.isEmpty(AppGlobal.userRealName);
    }

    /**
     * Reads four keys from the "user_info" preferences into AppGlobal, so checkLogin and
     * checkRealName reflect what was last stored.
     */
    protected void initUserInfo() {
        AppGlobal.userId = CommonUtil
                .getPreference(mContext, "user_info", "id");
        AppGlobal.userName = CommonUtil.getPreference(mContext, "user_info",
                "username");
        AppGlobal.userRealName = CommonUtil.getPreference(mContext,
                "user_info", "realName");
        AppGlobal.userMobile = CommonUtil.getPreference(mContext, "user_info",
                "mobileNumber");
    }

    /**
     * Fields are set to "" rather than null, which TextUtils.isEmpty treats the same, so
     * checkLogin returns false afterwards.
     */
    protected void clearUserInfo() {
        AppGlobal.userId = "";
        AppGlobal.userName = "";
        AppGlobal.userRealName = "";
        AppGlobal.userMobile = "";

        List<String> list = Arrays.asList("id", "username", "realName",
                "mobileNumber");
        CommonUtil.removePreference(mContext, "user_info", list);
    }

    protected String getResString(int resId) {
        return getResources().getString(resId);
    }

    /**
     * Confirm dialog with OK and cancel buttons whose clicks go to dialoghandler; only OK leads on
     * to gotoAuthentication.
     */
    protected void showAuthenticationDialog() {
        SysDialog
                .show(mContext, null,
                        getResources().getString(
                                R.string.regist_3th),
                        getResources().getString(R.string.btn_ok),
                        getResources().getString(R.string.btn_cancel), true,
                        dialoghandler);
    }

    /**
     * The mobile number goes into the URL as mobNum, and the web screen opens it with method
     * "get"; fromRegist is passed through as an extra.
     */
    protected void gotoAuthentication(boolean fromRegist) {
        String url = NetConstValue.HOST_BASE_URL
                + "/wdbservice/createAccount?mobNum=" + AppGlobal.userMobile;

        Intent intent = new Intent(mContext, Html5DetailActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("method", "get");
        intent.putExtra("fromRegist", fromRegist);
        startActivity(intent);
    }

    /**
     * A Handler made with no looper argument binds to the thread that creates the activity, so
     * clicks are handled there; any message other than the OK-click code is ignored.
     */
    protected Handler dialoghandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SysDialog.DIALOG_CALLBACK_HANDLER_WHAT_OKCLICK:
                    gotoAuthentication(false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The handler must not be null, because both callbacks call obtainMessage on it.
     */
    public void checkIsLogin(final Handler handler) {
        SysProgress.show(mContext);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", AppGlobal.userId);

        NetWorkApi netWorkApi = new NetWorkApi();
        netWorkApi.doReqHttpGet("/wdbservice/isLogin", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The progress dialog is closed first on both the success and the error
                        // path, so it never outlasts the request.
                        SysProgress.close();

                        CommonJsonParser parser = new CommonJsonParser();
                        JsonBeanBase jsonBeanBase = parser.parse(response,
                                JsonBeanBase.class);
                        // A parse failure (null bean) and any result code other than
                        // NET_CODE_SUCCESS both report 411, the same as a network error.
                        if (jsonBeanBase != null
                                && jsonBeanBase.getResult_code().equals(NetConstValue.NET_CODE_SUCCESS)) {
                            Message msg = handler.obtainMessage();
                            msg.what = 100;
                            handler.sendMessage(msg);
                        } else {
                            Message msg = handler.obtainMessage();
                            msg.what = 411;
                            handler.sendMessage(msg);
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        SysProgress.close();

                        SystemLog.error("AbstarctBaseActivity", "errorListener",
                                error.getMessage());
                        Message msg = handler.obtainMessage();
                        msg.what = 411;
                        handler.sendMessage(msg);
                    }
                });

    }

    /**
     * Every message falls to default, so this handler ignores whatever it receives.
     */
    protected Handler publicDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics pause and resume are paired with the activity lifecycle, so every subclass is
        // tracked without its own calls.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
