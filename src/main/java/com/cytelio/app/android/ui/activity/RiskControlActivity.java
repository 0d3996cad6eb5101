/*
 * Shows the audit records of one loan. A header view holds the law-check and risk-check texts,
 * which are passed in as HTML strings. Below it is a list fetched from the server by loanId.
 * Tapping a record opens AuditActivity with that record's id, name and auditor plus the loanId.
 * The list adapter is set only after a successful response with at least one record, and item
 * clicks index mListData by the row id that getItemId returns.
 */
package com.cytelio.app.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cytelio.app.android.R;
import com.cytelio.app.android.helper.AppGlobal;
import com.cytelio.app.android.log.SystemLog;
import com.cytelio.app.android.net.NetConstValue;
import com.cytelio.app.android.net.NetWorkApi;
import com.cytelio.app.android.net.bean.LoanAuditBean;
import com.cytelio.app.android.net.bean.LoanAuditListBean;
import com.cytelio.app.android.net.parser.CommonResultArrayJsonParser;
import com.cytelio.app.android.sys.SysToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class RiskControlActivity extends AbstarctBaseActivity {

	private TextView tvTitle;
	private Button mBtnBack;

	private ListView mListView;
	private LoanAuditListBean mLoanAuditListBean;
	private ArrayList<LoanAuditBean> mListData;
	private TextView tvLawDescription;
	private TextView tvRiskDescription;
	
	private String loanId;
	private String riskDescription;
	private String lawDescription;
	private SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All three extras are read before the layout. The two descriptions go through
		// Html.fromHtml below so their markup is rendered.
		loanId=getIntent().getStringExtra("loanId");
		riskDescription=getIntent().getStringExtra("riskDescription");
		lawDescription=getIntent().getStringExtra("lawDescription");
		
		setContentView(R.layout.activity_risk_control);

		tvTitle = (TextView) findViewById(R.id.tv_headerback_title);
		tvTitle.setText(R.string.risk_check);// 设置头部标题文字

		mBtnBack = (Button) findViewById(R.id.btn_header_back);
		mBtnBack.setOnClickListener(click);
		
		View headerview=getLayoutInflater().inflate(R.layout.activity_risk_control_headerview, null);
		tvLawDescription=(TextView) headerview.findViewById(R.id.tv_law_check);
		tvLawDescription.setText(Html.fromHtml(lawDescription));
		tvRiskDescription=(TextView) headerview.findViewById(R.id.tv_risk_check);
		tvRiskDescription.setText(Html.fromHtml(riskDescription));
		mListView=(ListView) findViewById(R.id.lv_risk);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			      // With a header added, the list reports id -1 for the header row and the
			      // adapter's id for data rows. For example, tapping position 1 (the first record)
			      // gives id 0.
			      int index=(int)id;
			      // 头部视图的id为-1，不对应列表数据
			      if (index < 0) {
			    	  return;
			      }
			      Intent it=new Intent(mContext,AuditActivity.class);
			      // mListData is the same list the adapter shows, so index lines up with the
			      // tapped row.
			      it.putExtra("checkId", mListData.get(index).getId());
			      it.putExtra("loanId", loanId);
			      it.putExtra("name", mListData.get(index).getName());
			      it.putExtra("auditor", mListData.get(index).getAuditor());
			      startActivity(it);
			}
		});
		// Added before getRiskControlData() can set an adapter. The header becomes position 0 and
		// data rows start at position 1.
		mListView.addHeaderView(headerview);
		getRiskControlData();

	}

	/**
	 * 点击监听
	 */
	private View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_header_back:
				finish();
				break;
			}
		}
	};

	/**
	 * 获取风控审核列表
	 */
	private void getRiskControlData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("loanId", loanId);

		NetWorkApi netWorkApi = new NetWorkApi();
		// GET with loanId as the only parameter.
		netWorkApi.doReqHttpGet("/wdbservice/loanAuditList", params, new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {
				CommonResultArrayJsonParser parser = new CommonResultArrayJsonParser();
				mLoanAuditListBean = (LoanAuditListBean) parser.parse(result, LoanAuditListBean.class);
				// A null parse result is ignored, leaving the list empty with no message.
				if (mLoanAuditListBean != null && mLoanAuditListBean.getResult_code().equals(NetConstValue.NET_CODE_SUCCESS)) {
					// 处理网络数据
					dealNetData(mLoanAuditListBean);
				} else if (mLoanAuditListBean != null) {
					AppGlobal.checkResultCode(mContext, mLoanAuditListBean.getResult_code(),
							mLoanAuditListBean.getResult_desc());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network failure the list stays empty, and only a toast and a log entry
				// report it.
				SysToast.showToast(mContext, R.string.net_server_error);
				SystemLog.error("RiskControlActivity", "errorListener", error.getMessage());
			}
		});
	}

	/**
	 * 
	 * @Title: dealNetData
	 * @Description: 处理网络数据
	 * @param jsonBean
	 * @return void 返回类型
	 */
	private void dealNetData(LoanAuditListBean jsonBean) {
		mListData=jsonBean.getResult_data();
		// An empty or missing list leaves the ListView without an adapter, so no rows appear.
		if (this.mListData != null && this.mListData.size() > 0) {
			mListView.setAdapter(new LoanAuditAdapter(this, mListData));
		}
	}
	
	/**
	 * Binds each LoanAuditBean to a risk_list_item row showing its name, date and auditor.
	 */
	private class LoanAuditAdapter extends BaseAdapter {
		private Context ctx;
		private ArrayList<LoanAuditBean> listData;

		public LoanAuditAdapter(Context context, ArrayList<LoanAuditBean> data) {
			this.ctx = context;
			this.listData = data;
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {
			// The item click relies on this returned position to index mListData.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// New rows are inflated and their three TextViews cached in a ViewHolder on the tag;
			// recycled rows reuse that holder and skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(this.ctx).inflate(R.layout.risk_list_item, null);
				holder.tvCheckContent = (TextView) convertView.findViewById(R.id.tv_check_content);
				holder.tvCheckTime = (TextView) convertView.findViewById(R.id.tv_check_time);
				holder.tvCheckMan = (TextView) convertView.findViewById(R.id.tv_check_man);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tvCheckContent.setText(this.listData.get(position).getName());
			// Uses the activity's shared sdf, so the row shows only year, month and day.
			holder.tvCheckTime.setText(sdf.format(this.listData.get(position).getTime()));
			holder.tvCheckMan.setText(this.listData.get(position).getAuditor());

			return convertView;
		}

	}

	/**
	 * Holds one row's three TextViews so getView can refill a recycled row directly.
	 */
	public static class ViewHolder {
		public TextView tvCheckContent;
		public TextView tvCheckTime;
		public TextView tvCheckMan;
	}

}
