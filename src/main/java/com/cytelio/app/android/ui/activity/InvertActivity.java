/*
 * Shows a paged list of loans for one tag and opens a loan's detail screen when a row is tapped.
 * onCreate reads the tagId and tagName extras, sets up the header and the PullUpDownListView, and
 * starts a pull refresh. onRefresh asks getLoanList for page 1, and onLoadMore asks for
 * currentPage + 1. A successful response goes to dealLoanData, which merges it into mDataList; the
 * PullRefreshAdapter and getView both read that list. currentPage and total decide whether more
 * pages can be pulled, and onLoad ends whichever loading state is showing.
 */
package com.cytelio.app.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cytelio.app.android.R;
import com.cytelio.app.android.adapter.PullRefreshAdapter;
import com.cytelio.app.android.helper.AppGlobal;
import com.cytelio.app.android.log.SystemLog;
import com.cytelio.app.android.net.NetConstValue;
import com.cytelio.app.android.net.NetWorkApi;
import com.cytelio.app.android.net.bean.LoanInfoBean;
import com.cytelio.app.android.net.bean.LoanListBean;
import com.cytelio.app.android.net.bean.TagBean;
import com.cytelio.app.android.net.parser.CommonJsonParser;
import com.cytelio.app.android.sys.SysToast;
import com.cytelio.app.android.utils.CommonUtil;
import com.cytelio.app.android.view.PullUpDownListView;
import com.cytelio.app.android.view.RoundProgressBar;

import java.util.ArrayList;
import java.util.HashMap;

public class InvertActivity extends AbstarctBaseActivity implements
		PullUpDownListView.IListViewListener, PullRefreshAdapter.PullRefreshAdapterInterface {

	/**
	 * Rows requested per page. It is also the unit for the has-more check in dealLoanData.
	 */
	private static final int pageSize = 10;
	private PullUpDownListView mListView = null;
	private PullRefreshAdapter<LoanInfoBean> mAdapter = null;
	/**
	 * Shared by the adapter, getView and the item click handler. A pull refresh swaps in the list
	 * from the response, so the adapter is rebuilt at the same moment to read the new reference.
	 */
	private ArrayList<LoanInfoBean> mDataList = new ArrayList<LoanInfoBean>();
	private Button mBtnBack;
	private TextView tvTitle, tvGroupName;
	private ImageView ivArrow;
	private String tagId, tagName;
	/**
	 * total is the server's row count from the last successful non-empty response. currentPage
	 * counts the pages held in mDataList. itemHeight is the fixed row height in pixels.
	 */
	private int total = 0, currentPage = 1, itemHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The network callbacks, toasts and adapters all use mContext, so it is set before any
		// request can start.
		mContext = this;
		setContentView(R.layout.activity_invert);
		tagId = getIntent().getStringExtra("tagId");
		tagName = getIntent().getStringExtra("tagName");
		// Read once here and applied to each newly inflated row in getView.
		itemHeight = getResources().getDimensionPixelOffset(R.dimen.child_height);
		//初始化头部控件
		tvTitle = (TextView) findViewById(R.id.tv_headerback_title);
		tvTitle.setText(tagName);
		mBtnBack = (Button) findViewById(R.id.btn_header_back);
		mBtnBack.setOnClickListener(click);
		// GroupContent
		tvGroupName = (TextView) findViewById(R.id.tv_groupname);
		tvGroupName.setText(tagName);
		// 刷新列表
		mListView = (PullUpDownListView) findViewById(R.id.lv_invert);
		mListView.setPullLoadEnable(true);
		mListView.setListViewListener(this);
		mListView.startPullRefresh();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row id is used as the index into mDataList. The bean's id, name and type are
				// passed to ProjectDetailActivity as extras.
				LoanInfoBean bean = mDataList.get((int) id);
				if (bean != null) {
					Intent it = new Intent(mContext,
							ProjectDetailActivity.class);
					it.putExtra("id", bean.getId());
					it.putExtra("name", bean.getName());
					it.putExtra("type", bean.getType());
					startActivity(it);
				}
			}
		});
	}

	private View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_header_back:
				InvertActivity.this.finish();
				break;
			}
		}
	};

	/**
	 * Sends a GET to /wdbservice/loanList with tagId, page and length. more is true for load-more,
	 * which makes dealLoanData append rather than replace. Every path out of both callbacks
	 * reaches onLoad, either directly or through dealLoanData.
	 */
	private void getLoanList(int pageIndex, int pageSize, final boolean more) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tagId", tagId);
		params.put("page", "" + pageIndex);
		params.put("length", "" + pageSize);
		NetWorkApi netWorkApi = new NetWorkApi();
		netWorkApi.doReqHttpGet("/wdbservice/loanList", params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						CommonJsonParser parser = new CommonJsonParser();
						LoanListBean bean = (LoanListBean) parser.parse(response,
								LoanListBean.class);
						// Only result code "100" counts as success. Other codes go to
						// AppGlobal.checkResultCode, and a null parse result is dropped; either way the
						// refresh or load-more state ends.
						if (bean != null
								&& bean.getResult_code()
										.equals(NetConstValue.NET_CODE_SUCCESS)) {
							dealLoanData(bean, more);
						} else if (bean != null) {
							onLoad();
							AppGlobal.checkResultCode(mContext,
									bean.getResult_code(),
									bean.getResult_desc());
						} else {
							onLoad();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						onLoad();
						SysToast.showToast(mContext, R.string.net_server_error);
						SystemLog.error("InvertActivity",
								"errorListener", error.getMessage());
					}
				});
	}

	/**
	 * An empty or zero-total response keeps the current rows and only makes sure an adapter
	 * exists. Otherwise pullup appends the page and advances currentPage. A refresh instead drops
	 * the old rows, adopts the response list and resets currentPage to 1.
	 */
	private void dealLoanData(LoanListBean bean, boolean pullup) {
		int success_total = bean.getTotal();
		if (success_total == 0 || bean.getItems() == null
				|| bean.getItems().size() == 0) { // 没有数据
			if (mAdapter == null) {
				mAdapter = new PullRefreshAdapter<LoanInfoBean>(mContext,
						mDataList, this);
				mListView.setAdapter(mAdapter);
			}
			onLoad();
			return;
		}
		total = success_total;
		if (pullup) {
			mDataList.addAll(bean.getItems());
			mAdapter.notifyDataSetChanged();
			currentPage++;
		} else { // 下拉
			if (mDataList != null) {
				mDataList.clear();
			}
			mDataList = bean.getItems();
			mAdapter = new PullRefreshAdapter<LoanInfoBean>(mContext,
					mDataList, this, 1);
			mListView.setAdapter(mAdapter);
			currentPage = 1;
		}
		// Take total 25. After a refresh, 25 > 10, so load-more stays on. After two more loads
		// currentPage is 3 and 25 > 30 fails, so load-more turns off; since 25 >= 10, the no-more
		// footer shows. With total 7, load-more turns off but no footer appears, because the list
		// never filled a whole page.
		if (total > currentPage * pageSize) {
			mListView.setPullLoadEnable(true);
		} else {
			mListView.setPullLoadEnable(false);
			if (total >= pageSize) {
				mListView.setNoMoreEnable(true); // 显示“没有更多”
			}
		}
		onLoad();
	}

	@Override
	public void onRefresh() {
		getLoanList(1, pageSize, false);	
	}

	@Override
	public void onLoadMore() {
		// Requests the page after the last one loaded. currentPage only rises once that page
		// arrives in dealLoanData, so a failed load retries the same page number.
		getLoanList(currentPage + 1, pageSize, true);
	}

	@Override
	public View getView(int position, View convertview, ViewGroup group) {
		ViewHolder holder = null;
		if (convertview == null) {
			holder = new ViewHolder();
			convertview = LayoutInflater.from(mContext).inflate(
					R.layout.invert_child_layout, null);
			holder.rlChild = (RelativeLayout) convertview
					.findViewById(R.id.rl_child);
			holder.rlChild.getLayoutParams().height = itemHeight;
			holder.tvRate1 = (TextView) convertview
					.findViewById(R.id.tv_rate1);
			holder.tvAdd = (TextView) convertview.findViewById(R.id.tv_add);
			holder.tvRate2 = (TextView) convertview
					.findViewById(R.id.tv_rate2);
			holder.tvPercent = (TextView) convertview
					.findViewById(R.id.tv_percent);
			holder.tvdate = (TextView) convertview.findViewById(R.id.tv_date);
			holder.tvInvertName = (TextView) convertview
					.findViewById(R.id.tv_invert_name);
			holder.tvTime = (TextView) convertview
					.findViewById(R.id.tv_invert_day);
			holder.tvTimeUnit = (TextView) convertview
					.findViewById(R.id.tv_timeunit);
			holder.tvMoney = (TextView) convertview
					.findViewById(R.id.tv_invert_money);
			holder.progress = (RoundProgressBar) convertview
					.findViewById(R.id.invert_child_progress);
			holder.ivXinshou = (ImageView) convertview.findViewById(R.id.iv_xinshou);
			convertview.setTag(holder);
		} else {
			holder = (ViewHolder) convertview.getTag();
		}
		// Rates arrive as fractions and are shown as percentages; for example, 0.085 becomes 8.5
		// before double2Str2 formats it.
		holder.tvRate1.setText(CommonUtil.double2Str2(mDataList.get(position)
				.getRate() * 100));
		double addRate = mDataList.get(position).getAddRate();
		// The extra rate and its plus and percent signs appear only when addRate is above zero.
		// Otherwise all three are hidden, so a reused row drops them.
		if (addRate > 0) {
			holder.tvRate2.setText(CommonUtil.double2Str2(addRate * 100));
			holder.tvAdd.setVisibility(View.VISIBLE);
			holder.tvRate2.setVisibility(View.VISIBLE);
			holder.tvPercent.setVisibility(View.VISIBLE);
		}else{
			holder.tvAdd.setVisibility(View.GONE);
			holder.tvRate2.setVisibility(View.GONE);
			holder.tvPercent.setVisibility(View.GONE);
		}
		holder.tvdate.setText(CommonUtil.getDateString(mDataList.get(position)
				.getPublishTime()));
		holder.tvInvertName.setText(mDataList.get(position).getName());
		holder.tvTime.setText(mDataList.get(position).getDeadline() + "");
		holder.tvTimeUnit.setText(mDataList.get(position).getRepayTimeUnit());
		// For example, a loanMoney of 500000 is divided down to 50 before double2Str formats it.
		holder.tvMoney
				.setText(CommonUtil.double2Str(mDataList.get(position)
						.getLoanMoney()/10000)); // 除10000  从元转成万
		// A loan whose status is waiting_fundraising shows the will_start text instead of a
		// progress value. Otherwise a finishRate of 0.42 becomes progress 42.
		if ("waiting_fundraising".equals(mDataList.get(position).getStatus())) {
			holder.progress.setTargetTxt(getResString(R.string.will_start));
		} else {
			holder.progress.setTargetProgress((int) (mDataList.get(position)
					.getFinishRate() * 100));
		}
		// The row whose id equals AppGlobal.currentId shows its restMoney in the deadline slot and
		// hides the unit. Other rows restore the deadline label and unit, because the recycled
		// view may have shown the current project before. The label view isn't kept in the holder,
		// so it is looked up on each call.
		if (mDataList.get(position).getId()
				.equals(AppGlobal.currentId)) { // 当前项目显示可投金额
			((TextView) convertview.findViewById(R.id.tv_project_deadline))
					.setText(R.string.can_invest_money); // 可投
			holder.tvTime.setText(CommonUtil.double2Str(mDataList
					.get(position).getRestMoney()));
			holder.tvTimeUnit.setVisibility(View.GONE);
		} else {
			((TextView) convertview.findViewById(R.id.tv_project_deadline))
					.setText(R.string.project_deadline); // 期限
			holder.tvTimeUnit.setVisibility(View.VISIBLE);
		}
		// Reset before the tag scan so a recycled row does not keep the icon; any tag whose id is
		// "2" makes it visible.
		holder.ivXinshou.setVisibility(View.INVISIBLE);
		//新手标
		ArrayList<TagBean> tags = mDataList.get(position).getTag();
		if(tags!=null&& tags.size() > 0){
			for(TagBean tag : tags){
				if (tag.getId().equals("2")) {
					holder.ivXinshou.setVisibility(View.VISIBLE);
				}
			}
		}
		return convertview;
	}

	public static class ViewHolder {
		public TextView tvRate1, tvAdd, tvRate2, tvPercent, tvdate,
				tvInvertName, tvTime, tvTimeUnit, tvMoney;
		public RoundProgressBar progress;
		public RelativeLayout rlChild;
		public ImageView ivXinshou;
	}

	/**
	 * Ends both the refresh and load-more states, since a response cannot tell which one is
	 * active, and sets the refresh-time label.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}
}
