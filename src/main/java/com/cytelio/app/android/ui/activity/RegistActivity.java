/*
 * Completes sign-up for a phone number handed in through the "phoneNum" extra. On creation it
 * requests a verification code for that number, then runs a 60-second countdown on timerHandler
 * that keeps the resend link disabled. Two text watchers recolor the finish button as the code and
 * password fields fill. regist() checks the fields in turn, posts them to the register service
 * and, on success, stores the returned user in preferences and AppGlobal before asking about
 * real-name verification. The result code set here (1 on back, 0 after the dialog) tells the
 * calling screen whether to stay open, and fromGuide decides whether the first-open flag is
 * cleared.
 */
package com.cytelio.app.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cytelio.app.android.R;
import com.cytelio.app.android.helper.AppGlobal;
import com.cytelio.app.android.log.SystemLog;
import com.cytelio.app.android.net.NetConstValue;
import com.cytelio.app.android.net.NetWorkApi;
import com.cytelio.app.android.net.bean.JsonBeanBase;
import com.cytelio.app.android.net.bean.RegisterForMobBean;
import com.cytelio.app.android.net.parser.CommonJsonParser;
import com.cytelio.app.android.sys.SysDialog;
import com.cytelio.app.android.sys.SysProgress;
import com.cytelio.app.android.sys.SysToast;
import com.cytelio.app.android.utils.Base64Coder;
import com.cytelio.app.android.utils.CommonUtil;

import java.util.HashMap;

/**
 * 注册页面
 */
public class RegistActivity extends AbstarctBaseActivity {
    private Button mBtnBack;
    private Button mBtnFinish;// 完成按钮
    private TextView tvTitle;
    private TextView tvRegainVerificationCode;// 重新获取验证码
    private TextView etPhoneNum;// 手机号
    private TextView tvAgree;// 点击协议
    private EditText etVerificationCode;// 验证码
    private EditText etPwd;// 登录密码
    private CheckBox cbAgree;// 是否同意协议
    /**
     * Number received from the previous screen; it is shown read-only, used for every code
     * request, and regist() rejects any phone text that differs from it.
     */
    private String phoneNum = null;
    /**
     * True when the flow started from the guide; leaving the screen then clears the isFirstOpen
     * preference.
     */
    private boolean fromGuide = false;
    /**
     * Seconds left before a new code may be requested; counted down by timerHandler and reset to
     * 60 by timerStart.
     */
    private int reduceLen = 60;// 60秒

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        // Extras may be absent; phoneNum then stays null and the code request at the end of
        // onCreate does nothing, because getVerificationCode ignores an empty number.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            phoneNum = bundle.getString("phoneNum");
            fromGuide = bundle.getBoolean("fromGuide", false);
        }
        tvTitle = (TextView) findViewById(R.id.tv_headerback_title);
        tvTitle.setText(R.string.title_regist);
        mBtnBack = (Button) findViewById(R.id.btn_header_back);
        mBtnBack.setOnClickListener(click);
        tvAgree = (TextView) findViewById(R.id.tv_agree);
        tvAgree.setOnClickListener(click);
        cbAgree = (CheckBox) findViewById(R.id.cb_agree);
        tvRegainVerificationCode = (TextView) findViewById(R.id.tv_regain_verification_code);
        tvRegainVerificationCode.setOnClickListener(click);
        etPhoneNum = (TextView) findViewById(R.id.et_input_phone);
        etPhoneNum.setText(phoneNum);
        etVerificationCode = (EditText) findViewById(R.id.et_input_verification_code);
        etVerificationCode.addTextChangedListener(mTextWatcherCode);
        etPwd = (EditText) findViewById(R.id.et_input_pwd);
        etPwd.addTextChangedListener(mTextWatcherPwd);
        mBtnFinish = (Button) findViewById(R.id.btn_finish_regist);
        mBtnFinish.setOnClickListener(click);
        // The first request passes false, so success starts the countdown silently; only a manual
        // resend shows the confirmation dialog.
        getVerificationCode(phoneNum, false);
    }

    /**
     * 监听验证码
     */
    TextWatcher mTextWatcherCode = new TextWatcher() {
        // Holds the latest text from onTextChanged, which runs before afterTextChanged, so it is
        // set by the time afterTextChanged reads it.
        private CharSequence temp;

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Button text turns white only when both code and password are non-empty, otherwise it
            // uses color_5ac8f4; e.g. code "12" with an empty password stays color_5ac8f4. This is
            // only visual: regist() still runs on any click and does its own checks.
            if (temp.length() > 0) {
                if (!TextUtils.isEmpty(etPwd.getText().toString())) {
                    mBtnFinish.setTextColor(getResources().getColor(
                            R.color.white));
                } else {
                    mBtnFinish.setTextColor(getResources().getColor(
                            R.color.color_5ac8f4));
                }
            } else {
                mBtnFinish.setTextColor(getResources().getColor(
                        R.color.color_5ac8f4));
            }
        }
    };

    /**
     * 监听密码
     */
    TextWatcher mTextWatcherPwd = new TextWatcher() {
        private CharSequence temp;

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Mirror of the code watcher with the roles swapped, so the button color reflects both
            // fields whichever one changed last.
            if (temp.length() > 0) {
                if (!TextUtils.isEmpty(etVerificationCode.getText().toString())) {
                    mBtnFinish.setTextColor(getResources().getColor(
                            R.color.white));
                } else {
                    mBtnFinish.setTextColor(getResources().getColor(
                            R.color.color_5ac8f4));
                }
            } else {
                mBtnFinish.setTextColor(getResources().getColor(
                        R.color.color_5ac8f4));
            }
        }
    };

    private View.OnClickListener click = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
            // Result 1 tells RegistLoginActivity not to close itself; unlike onBackPressed, this
            // path leaves the isFirstOpen preference untouched.
            case R.id.btn_header_back:
                setResult(1);
                finish();
                break;
            case R.id.tv_regain_verification_code:
                getVerificationCode(phoneNum, true);
                break;
            case R.id.btn_finish_regist:
                regist();
                break;
            case R.id.tv_agree:
                // Opens the agreement page from the H5 host in Html5DetailActivity, passing the
                // URL and a GET method as extras.
                String url = NetConstValue.HOST_H5_URL + "/wsite/xieyi.html";
                Intent it = new Intent(mContext, Html5DetailActivity.class);
                it.putExtra("url", url);
                it.putExtra("method", "get");
                startActivity(it);
                break;
            default:
                break;
            }
        }
    };

    /**
     * 获取验证码
     * 
     * @param phoneNum
     * @param showSuccessToast
     */
    private void getVerificationCode(String phoneNum,
            final boolean showSuccessToast) {
        // A null or empty number makes the whole method a no-op, so no request, progress dialog or
        // countdown starts.
        if (!TextUtils.isEmpty(phoneNum)) {
            // Disabling the resend link stops duplicate requests while this one is pending. Every
            // failure branch below re-enables it, while success leaves it disabled until the
            // countdown ends.
            tvRegainVerificationCode.setEnabled(false);
            SysProgress.show(mContext,
                    getResources().getString(R.string.progress_loading));
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("mobNum", phoneNum);
            NetWorkApi netWorkApi = new NetWorkApi();
            netWorkApi.doReqHttpGet("/service/getCheckCode", params,
                    new Response.Listener<String>() {
                        public void onResponse(final String response) {
                            SysProgress.close();
                            CommonJsonParser parser = new CommonJsonParser();
                            JsonBeanBase bean = parser.parse(response,
                                    JsonBeanBase.class);
                            // Success means a parsed bean whose result_code equals
                            // NET_CODE_SUCCESS. A bean with another code is handed to
                            // AppGlobal.checkResultCode, and an unparsable response shows the
                            // generic server error.
                            if (bean != null
                                    && bean.getResult_code().equals(NetConstValue.NET_CODE_SUCCESS)) {
                                // 计时操作
                                timerStart();
                                if (showSuccessToast) {
                                    SysDialog
                                            .show(mContext,
                                                    null,
                                                    getResString(R.string.verification_code_sended2),
                                                    getResString(R.string.btn_ok),
                                                    null, true, new Handler());
                                }
                            } else if (bean != null) {
                                AppGlobal.checkResultCode(mContext,
                                        bean.getResult_code(),
                                        bean.getResult_desc());
                                tvRegainVerificationCode.setEnabled(true);
                            } else {
                                tvRegainVerificationCode.setEnabled(true);
                                SysToast.showToast(mContext, R.string.net_server_error);
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            tvRegainVerificationCode.setEnabled(true);
                            SysProgress.close();
                            SysToast.showToast(mContext, R.string.net_server_error);
                            SystemLog.error("RegistActivity",
                                    "errorListener", error.getMessage());
                        }
                    });
        }
    }

    /**
     * 开始计时
     */
    private void timerStart() {
        // Resetting to 60 before posting means the first tick, one second later, shows 59. The
        // link stays disabled through 59 displayed ticks and is re-enabled on the tick that brings
        // the count to 0, about 60 seconds after the request succeeded.
        reduceLen = 60;
        // 通过Handler发送消息到队列进行减少
        timerHandler.sendEmptyMessageDelayed(100, 1000);
    }

    /**
     * Message 100 is a once-per-second tick that reschedules itself while the count stays
     * positive; message 200 ends the countdown at once. Both run on the main thread, so they can
     * touch the views directly.
     */
    private Handler timerHandler = new Handler() {
        public void handleMessage(Message msg) {
            SystemLog.debug("RegistActivity", "timerHandler", "reduceLen ="
                    + reduceLen);
            switch (msg.what) {
            case 100:
                reduceLen--;
                // Example: at reduceLen 2 a tick makes it 1, posts the next tick and shows
                // "1秒重新获取验证码". The following tick makes it 0, posts nothing and restores the
                // default text.
                if (reduceLen > 0) {
                    // 每秒发送一次消息到队列
                    timerHandler.sendEmptyMessageDelayed(100, 1000);
                    tvRegainVerificationCode.setText(reduceLen
                            + "秒重新获取验证码");
                } else {
                    tvRegainVerificationCode.setEnabled(true);
                    tvRegainVerificationCode
                            .setText(getResString(R.string.regain_verification_code));
                }
                break;
            case 200:
                // Setting the count to 0 also stops a tick still in the queue: that tick
                // decrements to -1, fails the positive check and does not repost.
                reduceLen = 0;
                tvRegainVerificationCode.setEnabled(true);
                tvRegainVerificationCode
                        .setText(getResString(R.string.regain_verification_code));
                break;
            default:
                break;
            }
        };
    };

    /**
     * 注册
     */
    private void regist() {
        // Checks run in a fixed order and stop at the first failure: phone present, 11 characters,
        // same as the number the code was sent to, code present, password present, password
        // format, agreement ticked.
        String phone = etPhoneNum.getText().toString();
        if (phone == null || "".equals(phone)) {
            SysToast.showToast(mContext, R.string.please_input_phone);
            return;
        }
        if (phone.length() != 11) {
            SysToast.showToast(mContext, R.string.phone_mastbe_11);
            return;
        }
        // The phone field was filled from phoneNum, so this mismatch blocks registering a number
        // other than the one that received the code.
        if (!phone.equals(phoneNum)) {
            SysToast.showToast(mContext, R.string.please_input_correct_phone);
            return;
        }
        String verificationCode = etVerificationCode.getText().toString();
        if (verificationCode == null || "".equals(verificationCode)) {
            SysDialog.show(this, null,
                    getResString(R.string.please_input_verificationcode),
                    getResString(R.string.btn_ok), null, true,
                    publicDialogHandler);
            return;
        }
        // The password must be 6 to 20 ASCII letters or digits: "abc123" passes, "abc12" is too
        // short and "abc 123" fails on the space.
        String regex = "^[0-9A-Za-z]{6,20}$";
        String pwd = etPwd.getText().toString();
        if (!TextUtils.isEmpty(pwd)) {
            if (!pwd.matches(regex)) {
                SysDialog.show(this, null,
                        getResString(R.string.please_set_correct_pwd),
                        getResString(R.string.btn_ok), null, true,
                        publicDialogHandler);
                return;
            }
            // The agreement check comes after the password checks, so an invalid password is
            // reported before a missing agreement.
            if (!cbAgree.isChecked()) {
                SysDialog.show(this, null,
                        getResString(R.string.please_agree),
                        getResString(R.string.btn_ok), null, true,
                        new Handler());
                return;
            }
            SysProgress.show(mContext,
                    getResources().getString(R.string.progress_loading));
            HashMap<String, String> params = new HashMap<String, String>();
            // The server gets phoneNum rather than the field text; the equality check above makes
            // them the same.
            params.put("mobNum", phoneNum);
            try {
                // The password is sent as the output of Base64Coder.encryptBase64, not as typed.
                params.put("pwd", Base64Coder.encryptBase64(pwd));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            params.put("checkCode", verificationCode);
            // isLogin is sent as "1" together with the registration data.
            params.put("isLogin", "1");
            NetWorkApi netWorkApi = new NetWorkApi();
            netWorkApi.doReqHttpPost("/service/registerForMob", params,
                    new Response.Listener<String>() {
                        public void onResponse(final String response) {
                            SysProgress.close();
                            CommonJsonParser parser = new CommonJsonParser();
                            RegisterForMobBean bean = (RegisterForMobBean) parser.parse(response,
                                    RegisterForMobBean.class);
                            // On success the user is stored first, then a yes/no dialog asks about
                            // real-name verification, with its buttons routed to dialogHandler.
                            if (bean != null
                                    && bean.getResult_code().equals(NetConstValue.NET_CODE_SUCCESS)) {
                                // 处理用户数据信息
                                dealUserInfo(bean);
                                // 询问是否进行实名认证
                                SysDialog
                                        .show(mContext,
                                                null,
                                                getResources()
                                                        .getString(
                                                                R.string.regist_success2),
                                                "是", "否", true, dialogHandler);

                            } else if (bean != null) {
                                AppGlobal.checkResultCode(mContext,
                                        bean.getResult_code(),
                                        bean.getResult_desc());

                            } else {
                                SysToast.showToast(mContext,
                                        R.string.net_server_error);

                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            SysProgress.close();
                            SysToast.showToast(mContext, R.string.net_server_error);
                            SystemLog.error("RegistActivity",
                                    "errorListener", error.getMessage());
                        }
                    });
        } else {
            SysDialog.show(this, null,
                    getResString(R.string.please_input_password),
                    getResString(R.string.btn_ok), null, true,
                    publicDialogHandler);
        }
    }

    /**
     * 处理用户数据
     * 
     * @param bean
     */
    private void dealUserInfo(RegisterForMobBean bean) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Stores the four returned user fields under the "user_info" preference and mirrors them
        // into AppGlobal, so other screens see the signed-in user without reading preferences.
        params.put("id", bean.getId());
        params.put("mobileNumber", bean.getMobile_number());
        params.put("username", bean.getUsername());
        params.put("realName", bean.getRealName());
        CommonUtil.setPreference(mContext, "user_info", params);
        AppGlobal.userId = bean.getId();
        AppGlobal.userMobile = bean.getMobile_number();
        AppGlobal.userName = bean.getUsername();
        AppGlobal.userRealName = bean.getRealName();
    }

    /** 是否进行实名认证，否则跳转到主页 **/
    private Handler dialogHandler = new Handler() {
        // Handles the answer to the verification question: OK opens authentication, Cancel goes to
        // MainActivity and closes this screen. Result 0 is set after any message so
        // RegistLoginActivity also finishes.
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SysDialog.DIALOG_CALLBACK_HANDLER_WHAT_OKCLICK:
                gotoAuthentication(true);
                break;
            case SysDialog.DIALOG_CALLBACK_HANDLER_WHAT_CANCELCLICK:
                // 跳转到主页
                Intent it = new Intent(mContext, MainActivity.class);
                // Registration from the guide counts as finishing the first run, so the guide is
                // not shown again.
                if (fromGuide) {
                    CommonUtil.setPreferenceBoolean(mContext, "isFirstOpen",
                            false);
                }
                startActivity(it);
                finish();
                break;
            default:
                break;
            }
            setResult(0);
        };
    };

    @Override
    public void onBackPressed() {
        // Back from the guide also clears the first-open flag; result 1 keeps the previous screen
        // open.
        if (fromGuide) {
            CommonUtil.setPreferenceBoolean(mContext, "isFirstOpen", false);
        }
        setResult(1);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posting 200 stops the countdown, so no tick keeps rescheduling itself after the activity
        // is gone.
        if (timerHandler != null) {
            timerHandler.sendEmptyMessage(200);
        }
    }
}
