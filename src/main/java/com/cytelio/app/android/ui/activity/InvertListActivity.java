/*
 * Shows a paged list of investments for the loan named by the loanId extra. onCreate sets up the
 * header and the PullUpDownListView. onRefresh requests page 1 and onLoadMore requests the page
 * after currentPage, both through getInvertList. On success, getInvertList hands the parsed
 * InvertListBean to dealNetData. dealNetData appends to or replaces mDataList, which the adapter
 * and getView share, and uses total and currentPage to switch load-more on or off. onLoad closes
 * the loading state after every response or error.
 */
package com.cytelio.app.android.ui.activity;

import android.os.Bundle;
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
import com.cytelio.app.android.net.bean.InvertListBean;
import com.cytelio.app.android.net.parser.CommonJsonParser;
import com.cytelio.app.android.sys.SysToast;
import com.cytelio.app.android.utils.CommonUtil;
import com.cytelio.app.android.view.PullUpDownListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class InvertListActivity extends AbstarctBaseActivity implements
		PullUpDownListView.IListViewListener, PullRefreshAdapter.PullRefreshAdapterInterface {

	private static final int pageSize = 10;
	private PullUpDownListView mListView = null;
	private PullRefreshAdapter<InvertListBean.InvertInfo> mAdapter = null;
	private ArrayList<InvertListBean.InvertInfo> mDataList = new ArrayList<InvertListBean.InvertInfo>();
	private Button mBtnBack;
	private TextView tvTitle;
	private String loanId, userId;
	private int total = 0, currentPage = 1, itemHeight = 0;
	/**
	 * Formats each investment's time as year-month-day in getView; one instance serves every row.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");// 时间格式化

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invert_list);
		loanId = getIntent().getStringExtra("loanId");
		userId = getIntent().getStringExtra("userId");
		itemHeight = getResources().getDimensionPixelOffset(R.dimen.child_height);
		// 初始化头部控件
		tvTitle = (TextView) findViewById(R.id.tv_headerback_title);
		tvTitle.setText(R.string.invertor_list);
		mBtnBack = (Button) findViewById(R.id.btn_header_back);
		mBtnBack.setOnClickListener(click);
		// 刷新列表
		mListView = (PullUpDownListView) findViewById(R.id.lv_invert_list);
		mListView.setPullLoadEnable(true);
		mListView.setListViewListener(this);
		mListView.startPullRefresh();
	}

	private View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_header_back:
				InvertListActivity.this.finish();
				break;
			}
		}
	};

	/**
	 * Sends a GET to /wdbservice/investList with loanId, page and length. more chooses between
	 * append and replace in dealNetData, and every path ends in onLoad.
	 */
	private void getInvertList(int pageIndex, int pageSize, final boolean more) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("loanId", loanId);
		params.put("page", "" + pageIndex);
		params.put("length", "" + pageSize);
		NetWorkApi netWorkApi = new NetWorkApi();
		netWorkApi.doReqHttpGet("/wdbservice/investList", params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						SystemLog.error("InvertListActivity", "onResponse", response);
						CommonJsonParser parser = new CommonJsonParser();
						InvertListBean bean = (InvertListBean) parser.parse(response,
								InvertListBean.class);
						// Success is result code "100". Other codes are passed to
						// AppGlobal.checkResultCode, and a null parse result is ignored; either way the
						// refresh or load-more state ends.
						if (bean != null
								&& bean.getResult_code()
										.equals(NetConstValue.NET_CODE_SUCCESS)) {
							dealNetData(bean, more);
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
						SystemLog.error("InvertListActivity",
								"errorListener", error.getMessage());
					}
				});
	}

	/**
	 * When the response has no rows, the existing rows stay and an adapter is created only if none
	 * exists yet. A load-more appends the rows and increments currentPage. A refresh clears the
	 * old list, adopts the response list as mDataList, builds a new adapter over it and resets
	 * currentPage to 1.
	 */
	private void dealNetData(InvertListBean bean, boolean pullup) {
		int success_total = bean.getTotal();
		if (success_total == 0 || bean.getItems() == null
				|| bean.getItems().size() == 0) { // 没有数据
			if (mAdapter == null) {
				mAdapter = new PullRefreshAdapter<InvertListBean.InvertInfo>(
						mContext, mDataList, this);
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
			mAdapter = new PullRefreshAdapter<InvertListBean.InvertInfo>(mContext, mDataList,
					this, 1);
			mListView.setAdapter(mAdapter);
			currentPage = 1;
		}
		// Take total 15. After a refresh, 15 > 10 keeps load-more on. After one load currentPage
		// is 2 and 15 > 20 fails, so load-more stops; as 15 >= 10, the no-more footer appears. A
		// total under 10 stops load-more without showing the footer.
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
		getInvertList(1, pageSize, false);
	}

	@Override
	public void onLoadMore() {
		// currentPage only advances in dealNetData, so a failed request leaves it unchanged and
		// the same page is requested next time.
		getInvertList(currentPage + 1, pageSize, true);
	}

	@Override
	public View getView(int position, View convertview, ViewGroup group) {
		ViewHolder holder = null;
		if (convertview == null) {
			holder = new ViewHolder();
			convertview = LayoutInflater.from(mContext).inflate(
					R.layout.invert_list_item, null);
			holder.tvUserId = (TextView) convertview.findViewById(R.id.tv_userid);
			holder.tvMoney = (TextView) convertview.findViewById(R.id.tv_invert_money);
			holder.tvPuhlishTime = (TextView) convertview.findViewById(R.id.tv_publish_time);
			holder.tvRate1 = (TextView) convertview.findViewById(R.id.tv_rate_year1);
			convertview.setTag(holder);
		} else {
			holder = (ViewHolder) convertview.getTag();
		}
		// The investor column shows the user's mobile number.
		holder.tvUserId.setText(mDataList.get(position).getUser().getMobileNumber());
		holder.tvMoney.setText(CommonUtil.double2Str(mDataList.get(position).getInvestMoney()));
		holder.tvPuhlishTime.setText(sdf.format(mDataList.get(position).getTime()));
		// Builds the rate text from the loan's rate times 100 followed by %. When addRate is above
		// zero it adds "+", addRate times 100 and another %. For example, 0.08 and 0.01 give 8%+1%
		// if double2Str2 prints whole numbers. The result is then inserted into the rate_year1
		// format string.
		StringBuffer sb = new StringBuffer();
		sb.append(CommonUtil.double2Str2(mDataList.get(position).getLoan().getRate()*100));
		sb.append("%");
		if(mDataList.get(position).getLoan().getAddRate()>0){
			sb.append("+");
			sb.append(CommonUtil.double2Str2(mDataList.get(position).getLoan().getAddRate()*100));
			sb.append("%");
		}
		holder.tvRate1.setText(String.format(getResString(R.string.rate_year1), sb.toString()));
		return convertview;
	}

	public static class ViewHolder {
		public TextView tvUserId, tvPuhlishTime,tvMoney, tvRate1;
	}

	/**
	 * Stops both loading states, since any response path may end either one, and sets the
	 * refresh-time label.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}
}
