/*
 * Shows borrower and repayment details for one listing, opened from the detail screen's intro row
 * with the userId, typeName and description extras. onCreate fills the repayment method and the
 * HTML description straight from the extras. getIntroduceData then fetches /wdbservice/userInfo
 * for that userId, and dealNetData copies the base, additional and finance sections into the
 * borrower fields.
 */
package com.cytelio.app.android.ui.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cytelio.app.android.R;
import com.cytelio.app.android.helper.AppGlobal;
import com.cytelio.app.android.log.SystemLog;
import com.cytelio.app.android.net.NetConstValue;
import com.cytelio.app.android.net.NetWorkApi;
import com.cytelio.app.android.net.bean.UserAdditionalInfoBean;
import com.cytelio.app.android.net.bean.UserBaseInfoBean;
import com.cytelio.app.android.net.bean.UserFinanceInfoBean;
import com.cytelio.app.android.net.bean.UserInfoBean;
import com.cytelio.app.android.net.parser.CommonJsonParser;
import com.cytelio.app.android.sys.SysToast;
import com.cytelio.app.android.utils.CommonUtil;

import java.util.HashMap;

/***
 * 标的介绍
 * 
 * 
 */
public class ProjectIntroduceActivity extends AbstarctBaseActivity {

	private TextView tvTitle;
	private Button mBtnBack;
	
	private TextView tvName;
	private TextView tvAge;
	private TextView tvSchool;
	private TextView tvMarried;
	private TextView tvHouse;
	private TextView tvCity;
	private TextView tvCar;
	private TextView tvProfession;
	private TextView tvCompanySize;
	private TextView tvJob;
	
	private TextView tvRefundWay;
	private TextView tvProjectDesc;
	
	private String description;
	private String typeName; //还款方式
	
	/**
	 * The borrower id sent by the detail screen, and the only parameter of the userInfo request.
	 */
	private String userId;
	
	/**
	 * Last parsed userInfo response; it is non-null even when its result code reports failure.
	 */
	private UserInfoBean mUserInfoBean;
	
	/**
	 * Only the back button uses this listener.
	 */
	private View.OnClickListener click = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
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

		userId = getIntent().getStringExtra("userId");
		typeName = getIntent().getStringExtra("typeName");
		description = getIntent().getStringExtra("description");
		
		setContentView(R.layout.activity_project_introduce);
		
		tvTitle = (TextView) findViewById(R.id.tv_headerback_title);
		tvTitle.setText(R.string.project_introduce_title);
		mBtnBack = (Button) findViewById(R.id.btn_header_back);
		mBtnBack.setOnClickListener(click);
		tvName = (TextView) findViewById(R.id.tv_borrower_name);
		tvAge = (TextView) findViewById(R.id.tv_borrower_age);
		tvSchool = (TextView) findViewById(R.id.tv_borrower_high_education);
		tvMarried = (TextView) findViewById(R.id.tv_borrower_married);
		tvHouse = (TextView) findViewById(R.id.tv_borrower_house);
		tvCity = (TextView) findViewById(R.id.tv_borrower_city);
		tvCar = (TextView) findViewById(R.id.tv_borrower_car);
		
		tvProfession = (TextView) findViewById(R.id.tv_borrower_business);
		tvCompanySize = (TextView) findViewById(R.id.tv_borrower_company_scale);
		tvJob = (TextView) findViewById(R.id.tv_borrower_position);
		
		tvRefundWay = (TextView) findViewById(R.id.tv_refund_way);
		// Both texts come from extras alone, so they appear before the network request answers and
		// even if it fails.
		tvRefundWay.setText(String.format(getResString(R.string.refund_way_detail), typeName));
		tvProjectDesc = (TextView) findViewById(R.id.tv_project_desc);
		tvProjectDesc.setText(Html.fromHtml(description));
		getIntroduceData();
	}
	
	/**
	 * A success code sends the bean to dealNetData. Other parsed codes go to
	 * AppGlobal.checkResultCode, and transport errors toast and log, leaving the borrower fields
	 * at their layout values.
	 */
	private void getIntroduceData(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		NetWorkApi netWorkApi = new NetWorkApi();
		netWorkApi.doReqHttpGet("/wdbservice/userInfo", params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				CommonJsonParser parser = new CommonJsonParser();
				mUserInfoBean = (UserInfoBean) parser.parse(response, UserInfoBean.class);
				if(mUserInfoBean!=null && mUserInfoBean.getResult_code().equals(NetConstValue.NET_CODE_SUCCESS)){
					dealNetData(mUserInfoBean);
				}else{
					if(mUserInfoBean!=null){
						AppGlobal.checkResultCode(mContext, mUserInfoBean.getResult_code(), mUserInfoBean.getResult_desc());
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				SysToast.showToast(mContext, R.string.net_server_error);
				SystemLog.error("ProjectIntroduceActivity", "errorListener", error.getMessage());
			}
		});
	}
	
	/**
	 * Each section is applied only when present, and each field only when non-empty, so a missing
	 * value keeps what the layout shows rather than blanking it.
	 */
	private void dealNetData(UserInfoBean bean){
		UserBaseInfoBean base = bean.getBase();
		if(base!=null){
			if(!TextUtils.isEmpty(base.getRealname())){
				tvName.setText(CommonUtil.replaceNameByStars(base.getRealname()));
			}
			if(base.getBirthday()!=null){
				// The age is computed from the birthday by CommonUtil.getAgeByBirthday and
				// appended to an empty string for display.
				tvAge.setText(CommonUtil.getAgeByBirthday(base.getBirthday())+"");
			}
		}
		UserAdditionalInfoBean additional = bean.getAdditional();
		if(additional!=null){
			if(!TextUtils.isEmpty(additional.getDegree())){
				tvSchool.setText(additional.getDegree());
			}
			if(!TextUtils.isEmpty(additional.getMarriageInfo())){
				tvMarried.setText(additional.getMarriageInfo());
			}
			if(!TextUtils.isEmpty(additional.getHasHouse())){
				tvHouse.setText(additional.getHasHouse());
			}
			if(!TextUtils.isEmpty(additional.getHasCar())){
				tvCar.setText(additional.getHasCar());
			}
		}
		UserFinanceInfoBean finance = bean.getFinance();
		if(finance!=null){
			if(!TextUtils.isEmpty(finance.getProfession())){
				tvProfession.setText(finance.getProfession());
			}
			if(!TextUtils.isEmpty(finance.getCompanySize())){
				tvCompanySize.setText(finance.getCompanySize());
			}
			if(!TextUtils.isEmpty(finance.getJob())){
				tvJob.setText(finance.getJob());
			}
			if(!TextUtils.isEmpty(finance.getUnitArea())){
				// The city field is filled from the finance section's unit area, not from the base
				// or additional sections.
				tvCity.setText(finance.getUnitArea());
			}
		}
	}
	
}
