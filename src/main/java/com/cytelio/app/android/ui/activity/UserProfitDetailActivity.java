/*
 * Shows a paged list of profit installments for one loan, with running totals above it, and loads
 * the pages from the userProfit service. The list view's pull callbacks (onRefresh, onLoadMore)
 * call getProfitDetailData, whose Volley listener parses the reply and passes a good result to
 * dealProfitDetailData. That method owns the paging state (total, currentPage) and the shared
 * mDataList, and rebuilds every summary TextView from the whole list. The adapter gets its row
 * views from getView here, and every path through the response handling ends in onLoad so the pull
 * indicators stop.
 */
package com.cytelio.app.android.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cytelio.app.android.R;
import com.cytelio.app.android.adapter.PullRefreshAdapter;
import com.cytelio.app.android.helper.AppGlobal;
import com.cytelio.app.android.log.SystemLog;
import com.cytelio.app.android.net.NetConstValue;
import com.cytelio.app.android.net.NetWorkApi;
import com.cytelio.app.android.net.bean.UserProfitBean;
import com.cytelio.app.android.net.bean.UserProfitListBean;
import com.cytelio.app.android.net.parser.CommonJsonParser;
import com.cytelio.app.android.sys.SysToast;
import com.cytelio.app.android.utils.CommonUtil;
import com.cytelio.app.android.view.PullUpDownListView;

import java.util.ArrayList;
import java.util.HashMap;

public class UserProfitDetailActivity extends AbstarctBaseActivity
		implements PullUpDownListView.IListViewListener, PullRefreshAdapter.PullRefreshAdapterInterface {
	
	private Button mBtnBack = null;
	private PullUpDownListView mListView = null;
	private PullRefreshAdapter<UserProfitBean> mAdapter = null;
	private TextView tvTitle = null;
	private TextView tvBenxijine = null;
	private TextView tvJuan5 = null;
	private TextView tvJuanShouyi5 = null;
	private TextView tvJuan1 = null;
	private TextView tvYishoushouyi = null;
	private TextView tvJuanshouyi1 = null;
	private TextView tvJuan2 = null;
	private TextView tvDaishoushouyi = null;
	private TextView tvJuanshouyi2 = null;
	private TextView tvQuan = null;
	private TextView tvStatus = null;
	
	/**
	 * The adapter and getView read this same list object, so rows are added to it or cleared from
	 * it in place and never replaced.
	 */
	private ArrayList<UserProfitBean> mDataList = new ArrayList<UserProfitBean>();
	
	private UserProfitListBean mUserProfitListBean = null;
	
	/**
	 * onRefresh and onLoadMore pass this as the request length, and the paging check uses it
	 * too.
	 */
	private static final int pageSize = 5;
	/**
	 * The item count the server reports for the whole query, kept from the last non-empty reply;
	 * the paging check compares it with the rows loaded so far.
	 */
	private int total = 0;
	/**
	 * The last page that was loaded successfully (1-based); onLoadMore asks for the page after it.
	 */
	private int currentPage = 1;
	
	private String loanId = null;
	private String name;
	private String status = null;
	private String statusName = null;
	private String investId = null;
	
	private boolean bDaishoushouyiQuan = false;
	private boolean bYishoushouyiQuan = false;
	private double daishoushouyi = 0;
	private double daishoushouyiQuan = 0;
	private double yishoushouyi = 0;
	private double yishoushouyiQuan = 0;
	private double benxijine = 0;
	private double benxijineQuan = 0;
	private double interest = 0;
	private double couponIncome = 0;
	
	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_header_back:
					UserProfitDetailActivity.this.finish();
					break;
				default:
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			loanId = bundle.getString("loanId");
			name = bundle.getString("name");
			status = bundle.getString("status");
			statusName = bundle.getString("statusName");
			interest = bundle.getDouble("interest", 0);
			couponIncome = bundle.getDouble("couponIncome", 0);
			investId = bundle.getString("investId");
		}
		
		setContentView(R.layout.activity_user_profit_detail);
		
		tvTitle = (TextView)findViewById(R.id.tv_headerback_title);
		tvTitle.setText(name);
		mBtnBack = (Button)findViewById(R.id.btn_header_back);
		mBtnBack.setOnClickListener(click);
		
		tvBenxijine = (TextView)findViewById(R.id.tv_benxijine);
		tvJuan5 = (TextView)findViewById(R.id.juan5);
		tvJuanShouyi5 = (TextView)findViewById(R.id.tv_juan_shouyi5);
		tvJuan1 = (TextView)findViewById(R.id.juan1);
		tvYishoushouyi = (TextView)findViewById(R.id.tv_yishoushouyi);
		tvJuanshouyi1 = (TextView)findViewById(R.id.tv_juan_shouyi);
		tvJuan2 = (TextView)findViewById(R.id.juan2);
		tvDaishoushouyi = (TextView)findViewById(R.id.tv_daishoushouyi);
		tvJuanshouyi2 = (TextView)findViewById(R.id.tv_juan_shouyi2);
		tvQuan = (TextView)findViewById(R.id.tv_quan);
		
		tvStatus = (TextView)findViewById(R.id.tv_status);
		tvStatus.setText(statusName);
		
		mListView = (PullUpDownListView)findViewById(R.id.lv_user_profit_detail);
		mListView.setPullLoadEnable(true);
		// The listener is set before startPullRefresh, so any refresh that call starts already
		// reaches this activity's onRefresh.
		mListView.setListViewListener(this);
		mListView.startPullRefresh();
	}

	/**
	 * Sends page and length as decimal strings; investId is added only when it is non-empty, so
	 * requests without it are limited by loanId and userId alone.
	 */
	private void getProfitDetailData(int page, int count, final boolean more) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("loanId", loanId);
		params.put("userId", AppGlobal.userId);
		params.put("orderBy", "repayDay");
		params.put("page", "" + page);
		params.put("length", "" + count);
		
		if (!TextUtils.isEmpty(investId)) {
			params.put("investId", investId);
		}
		
		NetWorkApi netWorkApi = new NetWorkApi();
		netWorkApi.doReqHttpGet("/wdbservice/userProfit", params, 
			new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				CommonJsonParser parser = new CommonJsonParser();
				mUserProfitListBean = (UserProfitListBean) parser.parse(response, UserProfitListBean.class);
				if (mUserProfitListBean != null && 
						mUserProfitListBean.getResult_code().equals(NetConstValue.NET_CODE_SUCCESS)) {
					dealProfitDetailData(mUserProfitListBean, more);
				} else if (mUserProfitListBean != null){
					AppGlobal.checkResultCode(mContext, 
							  mUserProfitListBean.getResult_code(), 
							  mUserProfitListBean.getResult_desc());
				}
				// A non-100 or unreadable answer stops the indicators too; after dealProfitDetailData
				// this repeats it.
				onLoad();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				SysToast.showToast(mContext, R.string.net_server_error);
				SystemLog.error("UserProfitDetailActivity", "errorListener", 
						error.getMessage());
				onLoad();
			}
		});
	}
	
	/**
	 * An empty reply (total 0 or no items) changes no paging state and leaves mDataList as it was.
	 * A refresh that comes back empty therefore still shows the old rows; it only makes sure an
	 * adapter exists so the list can be drawn.
	 */
	private void dealProfitDetailData(UserProfitListBean bean, boolean more) {
		int totalCount = bean.getTotal();
		if (totalCount == 0 || 
				bean.getItems() == null || 
				bean.getItems().size() == 0 ) {
			if (mAdapter == null) {
				mAdapter = new PullRefreshAdapter<UserProfitBean>(
								mContext, mDataList, this);
				mListView.setAdapter(mAdapter);
			}
			onLoad();
			return;
		}
		
		total = totalCount;
		// currentPage moves only after a page has actually arrived. A failed load-more therefore
		// asks for the same page again next time.
		if (more) {
			mDataList.addAll(bean.getItems());
			mAdapter.notifyDataSetChanged();
			currentPage++;
		} else {
			if (mDataList != null) {
				mDataList.clear();
			}
			mDataList.addAll(bean.getItems());
			// A refresh builds a new adapter over the cleared and refilled list and resets the
			// page to 1.
			mAdapter = new PullRefreshAdapter<UserProfitBean>(
					mContext, mDataList, this, 1);
			mListView.setAdapter(mAdapter);
			currentPage = 1;
		}
		// For example, with total 12: after page 2, 12 > 10, so load-more stays on; after page 3,
		// 12 <= 15, so it turns off, and because 12 >= 5 the no-more footer is enabled. With total
		// 3 load-more turns off and no footer is set.
		if(total > currentPage * pageSize) {
			mListView.setPullLoadEnable(true);
		} else {
			mListView.setPullLoadEnable(false);
			if (total >= pageSize)
				mListView.setNoMoreEnable(true);
		}
		onLoad();
		
		//待收收益
		bDaishoushouyiQuan = false;
		bYishoushouyiQuan = false;
		daishoushouyi = 0;
		daishoushouyiQuan = 0;
		benxijineQuan = 0;
		benxijine = 0;
		yishoushouyi = 0;
		yishoushouyiQuan = 0;
		
		// Example: a repaying row (corpus 100, interest 5, coupon 1) and a complete row (corpus 0,
		// interest 5, coupon 0) give pending 5 plus coupon 1, received 5 with no coupon flag, and
		// principal-plus-interest 110 plus coupon 1.
		for (UserProfitBean upBean : mDataList) {
			if (upBean.getStatus().equals("repaying")) {
				daishoushouyi += upBean.getInterest();
				if (upBean.getCouponIncome() > 0) {
					bDaishoushouyiQuan = true;
					daishoushouyiQuan += upBean.getCouponIncome();
				}
			}
			// Principal plus interest is summed over all rows whatever their status, and so is the
			// coupon income.
			benxijine += upBean.getCorpus();
			benxijine += upBean.getInterest();
			benxijineQuan += upBean.getCouponIncome();
			
			if (upBean.getStatus().equals("complete")) {
				yishoushouyi += upBean.getInterest();
				if (upBean.getCouponIncome() > 0) {
					bYishoushouyiQuan = true;
					yishoushouyiQuan += upBean.getCouponIncome();
				}
			}
		}
		if (bDaishoushouyiQuan) {
			// tvQuan is only ever made visible in this method and never hidden, so it stays shown
			// once any loaded row has coupon income.
			tvQuan.setVisibility(View.VISIBLE);
			tvJuan2.setVisibility(View.VISIBLE);
			tvJuanshouyi2.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the label's space in the layout, while GONE removes the coupon
			// amount altogether. The amount text is still set below even when it is hidden.
			tvJuan2.setVisibility(View.INVISIBLE);
			tvJuanshouyi2.setVisibility(View.GONE);
		}
		tvDaishoushouyi.setText(CommonUtil.double2Str(daishoushouyi));
		tvJuanshouyi2.setText("+" + CommonUtil.double2Str(daishoushouyiQuan));
		
		//已收收益
		if (bYishoushouyiQuan) {
			tvQuan.setVisibility(View.VISIBLE);
			tvJuan1.setVisibility(View.VISIBLE);
			tvJuanshouyi1.setVisibility(View.VISIBLE);
		} else {
			tvJuan1.setVisibility(View.INVISIBLE);
			tvJuanshouyi1.setVisibility(View.GONE);
		}
		tvJuanshouyi1.setText("+" + CommonUtil.double2Str(yishoushouyiQuan));
		tvYishoushouyi.setText(CommonUtil.double2Str(yishoushouyi));
		
		//本息金额
		tvBenxijine.setText(CommonUtil.double2Str(benxijine));
		tvJuanShouyi5.setText("+" + CommonUtil.double2Str(benxijineQuan));
		if (benxijineQuan > 0) {
			tvJuan5.setVisibility(View.VISIBLE);
			tvJuanShouyi5.setVisibility(View.VISIBLE);
		} else {
			tvJuan5.setVisibility(View.INVISIBLE);
			tvJuanShouyi5.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onRefresh() {
		getProfitDetailData(1, pageSize, false);
	}

	@Override
	public void onLoadMore() {
		// Uses the page after the last successful one with the same page size as onRefresh, so
		// page boundaries line up.
		getProfitDetailData(currentPage + 1, pageSize, true);
	}

	/**
	 * Keeps the row's child views on the recycled convertView so findViewById runs only once, when
	 * the row is inflated.
	 */
	public static class ViewHolder {
		public TextView tvRiqi;
		public TextView tvBenjin;
		public TextView tvQishu;
		public TextView tvShouyi;
		public TextView tvJuanShouyi;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(this).inflate(R.layout.user_profit_detail_item, null);
			holder.tvRiqi = (TextView)convertView.findViewById(R.id.tv_riqi);
			holder.tvBenjin = (TextView)convertView.findViewById(R.id.tv_benjin);
			holder.tvQishu = (TextView)convertView.findViewById(R.id.tv_qishu);
			holder.tvShouyi = (TextView)convertView.findViewById(R.id.tv_shouyi);
			holder.tvJuanShouyi = (TextView)convertView.findViewById(R.id.tv_juan_shouyi);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		//设置收益状态颜色
		String status = mDataList.get(position).getStatus();
		// Complete rows are all grey. Repaying rows are darker grey with the coupon amount in red.
		// Any other status or a null status sets no color, so the row keeps whatever colors the
		// recycled view had.
		if (status != null && "complete".equalsIgnoreCase(status)) {
			holder.tvRiqi.setTextColor(getResources().getColor(R.color.color_cbcbcb));
			holder.tvBenjin.setTextColor(getResources().getColor(R.color.color_cbcbcb));
			holder.tvQishu.setTextColor(getResources().getColor(R.color.color_cbcbcb));
			holder.tvShouyi.setTextColor(getResources().getColor(R.color.color_cbcbcb));
			holder.tvJuanShouyi.setTextColor(getResources().getColor(R.color.color_cbcbcb));
		} else if (status != null && "repaying".equalsIgnoreCase(status)) {
			holder.tvRiqi.setTextColor(getResources().getColor(R.color.color_888888));
			holder.tvBenjin.setTextColor(getResources().getColor(R.color.color_888888));
			holder.tvQishu.setTextColor(getResources().getColor(R.color.color_888888));
			holder.tvShouyi.setTextColor(getResources().getColor(R.color.color_888888));
			holder.tvJuanShouyi.setTextColor(getResources().getColor(R.color.color_c8000a));
		}
		
		holder.tvRiqi.setText(mDataList.get(position).getRepayDay());
		holder.tvBenjin.setText(CommonUtil.double2Str(mDataList.get(position).getCorpus()));
		holder.tvQishu.setText("" + mDataList.get(position).getPeriod());
		holder.tvShouyi.setText(CommonUtil.double2Str(mDataList.get(position).getInterest()));
		
		//优惠券
		double coupon = mDataList.get(position).getCouponIncome();
		if (coupon > 0) {
			holder.tvJuanShouyi.setVisibility(View.VISIBLE);
			// Unlike the other amounts, the coupon is joined to the text as a raw double, so 1.5
			// shows as "+1.5" without going through double2Str.
			holder.tvJuanShouyi.setText("+" + coupon); 
		} else {
			holder.tvJuanShouyi.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Stops both the refresh and the load-more indicators, whichever one started the request, and
	 * sets the refresh time label.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}
}
