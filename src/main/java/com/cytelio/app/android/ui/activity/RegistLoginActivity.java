/*
 * Asks for a phone number, checks its form locally, then queries the userIsReg service. The number
 * goes to RegistActivity if it is unregistered or to LoginActivity if it is registered, and this
 * screen waits for a result with request code 100. A child result of 0 closes this screen too,
 * while any other code keeps it open for another attempt. Every exit goes through the overridden
 * finish(), which uses the fromGuide, fromAsset and fromMian2Asset extras to decide whether to
 * open MainActivity and what result to hand back.
 */
package com.cytelio.app.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cytelio.app.android.R;
import com.cytelio.app.android.helper.AppGlobal;
import com.cytelio.app.android.log.SystemLog;
import com.cytelio.app.android.net.NetConstValue;
import com.cytelio.app.android.net.NetWorkApi;
import com.cytelio.app.android.net.bean.UserIsRegBean;
import com.cytelio.app.android.net.parser.CommonJsonParser;
import com.cytelio.app.android.sys.SysDialog;
import com.cytelio.app.android.sys.SysProgress;
import com.cytelio.app.android.sys.SysToast;
import com.cytelio.app.android.utils.CommonUtil;

import java.util.HashMap;

/**
 * 登录账号注册页面
 */
public class RegistLoginActivity extends AbstarctBaseActivity {
    private Button mBtnBack;
    private TextView tvTitle;
    private EditText etInputPhone;// 输入手机号
    private Button btnNext;// 下一步
    /**
     * Last number that passed through verifyPhone; dealNetData forwards it, so it must be set
     * before the request returns.
     */
    private String phoneNum = null;
    private boolean fromGuide = false;
    private boolean fromAsset = false;
    private boolean fromMian2Asset = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            fromGuide = bundle.getBoolean("fromGuide", false);
            fromAsset = bundle.getBoolean("fromAsset", false);
            fromMian2Asset = bundle.getBoolean("fromMian2Asset", false);
        }
        setContentView(R.layout.activity_regist_login);
        tvTitle = (TextView) findViewById(R.id.tv_headerback_title);
        tvTitle.setText(R.string.title_regist_login);
        mBtnBack = (Button) findViewById(R.id.btn_header_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dealBack();
            }
        });
        btnNext = (Button) findViewById(R.id.btn_next);
        btnNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                verifyPhone();
            }
        });
        etInputPhone = (EditText) findViewById(R.id.et_input_phone);
        etInputPhone.addTextChangedListener(mTextWatcher);
    }

    /**
     * Turns the next button white once any text is entered and back to color_5ac8f4 when the field
     * is emptied; real validation still happens in verifyPhone.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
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
            if (temp.length() > 0) {
                btnNext.setTextColor(getResources().getColor(R.color.white));
            } else {
                btnNext.setTextColor(getResources()
                        .getColor(R.color.color_5ac8f4));
            }
        }
    };

    /**
     * 验证手机号码
     */
    private void verifyPhone() {
        phoneNum = etInputPhone.getText().toString();
        if (phoneNum == null || "".equals(phoneNum)) {
            SysDialog.show(this, null,
                    getResString(R.string.please_input_phone),
                    getResString(R.string.btn_ok), null, true,
                    publicDialogHandler);
            return;
        }
        // A number must be exactly 11 characters and start with "1". A 10-character entry, or one
        // starting with another digit, gets the same message.
        if (phoneNum.length() != 11 || !phoneNum.startsWith("1")) {
            SysDialog.show(this, null,
                    getResString(R.string.phone_mastbe_11),
                    getResString(R.string.btn_ok), null, true,
                    publicDialogHandler);
            return;
        }
        // 调用后台接口判断用户账号是否已注册
        userIsReg(phoneNum);
    }

    /**
     * 判断用户是否已注册
     * 
     * @param phoneNum
     */
    private void userIsReg(String phoneNum) {
        SysProgress.show(mContext,
                getResources().getString(R.string.progress_loading));
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobNum", phoneNum);
        NetWorkApi netWorkApi = new NetWorkApi();
        netWorkApi.doReqHttpGet("/service/userIsReg", params,
                new Response.Listener<String>() {
                    public void onResponse(final String response) {
                        SysProgress.close();
                        CommonJsonParser parser = new CommonJsonParser();
                        UserIsRegBean bean = (UserIsRegBean) parser.parse(response,
                                UserIsRegBean.class);
                        // A success code leads to navigation and another code goes to
                        // AppGlobal.checkResultCode. When parsing returns null, only the progress
                        // indicator is closed and nothing is shown.
                        if (bean != null && bean.getResult_code().equals(NetConstValue.NET_CODE_SUCCESS)) {
                            // 处理已注册和未注册的用户
                            dealNetData(bean);
                        } else if (bean != null) {
                            AppGlobal.checkResultCode(mContext,
                                    bean.getResult_code(), bean.getResult_desc());
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        SysProgress.close();
                        SysToast.showToast(mContext, R.string.net_server_error);
                        SystemLog.error("RegistLoginActivity", "errorListener",
                                error.getMessage());
                    }
                });
    }

    /**
     * 处理已注册和未注册的用户
     * 
     * @param bean
     */
    private void dealNetData(UserIsRegBean bean) {
        Intent it = new Intent();
        // isReg() picks the next screen; both screens receive the same extras.
        if (!bean.isReg()) {
            // 未注册的用户
            it.setClass(mContext, RegistActivity.class);
        } else {
            // 已注册的用户
            it.setClass(mContext, LoginActivity.class);
        }
        // fromGuide is forwarded only when true, so the child can clear the first-open flag
        // itself.
        if (fromGuide) {
            it.putExtra("fromGuide", fromGuide);
        }
        it.putExtra("phoneNum", phoneNum);
        // Request code 100 is not checked in onActivityResult; only the result code matters.
        startActivityForResult(it, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0 equals Activity.RESULT_CANCELED, which is also what a child returns when it finishes
        // without calling setResult. RegistActivity returns 1 on back, so this screen stays open.
        if (resultCode == 0) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        dealBack();
    }

    private void dealBack() {
        finish();
    }
    
    @Override
    public void finish() {
        // Every close comes through here, including the one triggered by onActivityResult, so a
        // guide flow always ends on MainActivity with the first-open flag cleared.
        if (fromGuide) {
            CommonUtil.setPreferenceBoolean(mContext, "isFirstOpen", false);
            // 跳转到主页
            Intent it = new Intent(this, MainActivity.class);
            startActivity(it);
        }
        // Either asset flag makes the caller receive result 0; setResult must run before
        // super.finish() for the caller to see it.
        if (fromAsset) {
            setResult(0);
        }
        if (fromMian2Asset) {
            setResult(0);
        }
        super.finish();
    }

}
