/*
 * Settings screen with a back button and two rows. One row opens ModifyLoginPwdActivity; the other
 * opens BindNewPhoneActivity1 with the extra type set to 1. It fetches nothing and keeps no state
 * beyond its view references.
 */
package com.cytelio.app.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytelio.app.android.R;

public class SafeInfoActivity extends AbstarctBaseActivity {
	private TextView tvTitle;
	private Button mBtnBack;
	
	private RelativeLayout rlModifyLoginPwd,rlBindNewMobnum;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_safe_info);
        
        tvTitle=(TextView) findViewById(R.id.tv_headerback_title);
        tvTitle.setText(R.string.setting);//设置头部标题文字
        
        mBtnBack=(Button) findViewById(R.id.btn_header_back);
        mBtnBack.setOnClickListener(click);
        
        rlModifyLoginPwd=(RelativeLayout) findViewById(R.id.rl_modify_login_pwd);
        rlBindNewMobnum=(RelativeLayout)findViewById(R.id.rl_bind_new_mobnum);
        
        
        rlModifyLoginPwd.setOnClickListener(click);
        rlBindNewMobnum.setOnClickListener(click);
    }
	
	
	/**
	 * Shared by the back button and both rows. It dispatches on the clicked view's id, and any
	 * other id falls to default and does nothing.
	 */
	private View.OnClickListener click=new View.OnClickListener() {
	
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_header_back:
				finish();
				break;
			case R.id.rl_modify_login_pwd:
				Intent it=new Intent(mContext,ModifyLoginPwdActivity.class);
				startActivity(it);
				break;
			case R.id.rl_bind_new_mobnum:
				Intent bindIt=new Intent(mContext,BindNewPhoneActivity1.class);
				// type is passed as 1; its meaning is decided inside BindNewPhoneActivity1.
				bindIt.putExtra("type", 1);
				startActivity(bindIt);
				break;
			default:
				break;
			}
		}
	};

}
