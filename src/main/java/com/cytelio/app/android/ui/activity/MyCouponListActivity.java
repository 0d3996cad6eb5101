/*
 * Shows a paged list of the user's coupons for one coupon type and status taken from the starting
 * Intent. Pull-to-refresh asks getCouponData for page 1, and pull-up asks for the next page. The
 * parsed reply goes to dealCouponNetData, which replaces or extends mDataList, tracks currentPage
 * and total, and turns load-more on or off. The activity also builds the adapter's rows through
 * getView, and onLoad ends the list's indicators after every reply or error.
 */
package com.cytelio.app.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cytelio.app.android.R;
import com.cytelio.app.android.adapter.PullRefreshAdapter;
import com.cytelio.app.android.helper.AppGlobal;
import com.cytelio.app.android.log.SystemLog;
import com.cytelio.app.android.net.NetConstValue;
import com.cytelio.app.android.net.NetWorkApi;
import com.cytelio.app.android.net.bean.MyCouponBean;
import com.cytelio.app.android.net.bean.MyCouponListBean;
import com.cytelio.app.android.net.parser.CommonJsonParser;
import com.cytelio.app.android.sys.SysToast;
import com.cytelio.app.android.view.PullUpDownListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 我的优惠券列表页面
 * 
 */
public class MyCouponListActivity extends AbstarctBaseActivity implements PullUpDownListView.IListViewListener,
		PullRefreshAdapter.PullRefreshAdapterInterface {

	private PullUpDownListView mListView = null;

	private PullRefreshAdapter<MyCouponBean> mAdapter = null;

	private ArrayList<MyCouponBean> mDataList = new ArrayList<MyCouponBean>();

	/**
	 * Rows requested per page; also the threshold for deciding whether more pages exist and
	 * whether to show the no-more footer.
	 */
	private static final int pageSize = 10;

	/**
	 * Server-reported item count from the last non-empty reply; empty replies leave it unchanged.
	 */
	private int total = 0;

	/**
	 * Last page successfully loaded; advanced only when a load-more reply actually carries items,
	 * so a failed or empty load-more asks for the same page again.
	 */
	private int currentPage = 1;

	/**
	 * Status filter from the Intent, sent as a request parameter and compared in getView against
	 * "unused" and "used".
	 */
	private String status;

	private MyCouponListBean mMyCouponListBean;

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	private Button mBtnBack;

	private TextView tvTitle, tvCouponIntroduce;

	private String couponTypeName, couponTypeId, description;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent it = getIntent();
		couponTypeId = it.getStringExtra("couponTypeId");
		couponTypeName = it.getStringExtra("couponTypeName");
		description = it.getStringExtra("description");
		status = it.getStringExtra("status");

		setContentView(R.layout.activity_my_coupon_list);

		tvTitle = (TextView) findViewById(R.id.tv_headerback_title);
		tvTitle.setText(couponTypeName);

		mBtnBack = (Button) findViewById(R.id.btn_header_back);
		mBtnBack.setOnClickListener(click);

		tvCouponIntroduce = (TextView) findViewById(R.id.tv_coupon_introduce);
		tvCouponIntroduce.setOnClickListener(click);

		mListView = (PullUpDownListView) findViewById(R.id.lv_my_coupon);
		mListView.setPullLoadEnable(true);
		mListView.setListViewListener(this);
		mListView.setTag("lv_my_coupon_" + status + "_tag");
		// No request is sent directly here; getCouponData is called only from onRefresh and
		// onLoadMore.
		mListView.startPullRefresh();
	}

	private View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_header_back:
				finish();
				break;
			case R.id.tv_coupon_introduce:
				// 跳转到优惠券使用说明页面
				Intent it = new Intent(mContext, MyCouponUseDescActivity.class);
				it.putExtra("description", description);
				startActivity(it);

				break;
			}
		}
	};

	/**
	 * 获得我的优惠券列表数据
	 * 
	 */
	private void getCouponData(int pageNum, final int length, final boolean isLoadMore) {
		// The page number is 1-based: onRefresh sends 1 and onLoadMore sends currentPage + 1, and
		// both pass pageSize as the length.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", AppGlobal.userId);
		params.put("type", couponTypeId);
		params.put("status", status);
		params.put("page", "" + pageNum);
		params.put("length", "" + length);

		NetWorkApi netWorkApi = new NetWorkApi();
		netWorkApi.doReqHttpGet("/wdbservice/couponList", params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				CommonJsonParser parser = new CommonJsonParser();
				// The parsed bean is kept in a field as well as passed on; a null result from an
				// unparsable reply skips straight to onLoad with no toast.
				mMyCouponListBean = (MyCouponListBean) parser.parse(response, MyCouponListBean.class);
				if (mMyCouponListBean != null) {
					if (mMyCouponListBean.getResult_code().equals(NetConstValue.NET_CODE_SUCCESS)) {
						dealCouponNetData(mMyCouponListBean, isLoadMore);
					} else {
						AppGlobal.checkResultCode(mContext, mMyCouponListBean.getResult_code(),
								mMyCouponListBean.getResult_desc());
					}
				}
				// 失败或无法解析的应答也要停止刷新/加载提示，成功时此处只是重复一次
				onLoad();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				SysToast.showToast(mContext, R.string.net_server_error);
				SystemLog.error("MyCouponListActivity", "errorListener", error.getMessage());
				onLoad();
			}
		});
	}

	/**
	 * 处理优惠券列表数据
	 */
	private void dealCouponNetData(MyCouponListBean bean, boolean isLoadMore) {
		// The local total shadows the field; the field is updated only after the empty check
		// passes.
		int total = bean.getTotal();
		// 判断是否为空
		if (total == 0 || bean.getItems() == null || bean.getItems().size() == 0) {
			// 下拉刷新为空时，清掉之前的数据（如优惠券已用完）
			if (!isLoadMore) {
				// A load-more that comes back empty keeps the rows already shown and does not
				// advance currentPage.
				mDataList.clear();
			}

			// If no adapter exists yet, for example when the first reply is empty, one is created
			// around the empty list so the list view has something to show.
			if (mAdapter == null) {
				mAdapter = new PullRefreshAdapter<MyCouponBean>(mContext, mDataList, this);
				mListView.setAdapter(mAdapter);
			}
			mAdapter.notifyDataSetChanged();

			onLoad();
			return;
		}

		this.total = total;
		if (isLoadMore) {
			mDataList.addAll(bean.getItems());
			mAdapter.notifyDataSetChanged();
			// 处理页数
			currentPage++;
		} else {
			// 如果是下拉刷新，列表数据先清空
			if (mDataList != null) {
				mDataList.clear();
			}
			// mDataList now refers to the reply's own list, so a new adapter is built around it
			// and set on the list view rather than notifying the old one.
			mDataList = bean.getItems();
			// 必须要重新申请
			mAdapter = new PullRefreshAdapter<MyCouponBean>(mContext, mDataList, this, 1);
			mListView.setAdapter(mAdapter);
			// 处理页数
			currentPage = 1;
		}

		// 判断是否能加载更多
		if (this.total > currentPage * pageSize) {
			mListView.setPullLoadEnable(true);
		} else {
			mListView.setPullLoadEnable(false);
			if (this.total >= pageSize)
				mListView.setNoMoreEnable(true);
		}

		onLoad();
	}

	@Override
	public void onRefresh() {
		getCouponData(1, pageSize, false);
	}

	@Override
	public void onLoadMore() {
		getCouponData(currentPage + 1, pageSize, true);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.my_coupon_item, null);

			holder.llTop = (LinearLayout) convertView.findViewById(R.id.ll_top);
			holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_money);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvDesc1 = (TextView) convertView.findViewById(R.id.tv_desc1);
			holder.tvDesc2 = (TextView) convertView.findViewById(R.id.tv_desc2);
			holder.ivMoneyIcon = (TextView) convertView.findViewById(R.id.tv_money_icon);
			holder.ivStatus = (ImageView) convertView.findViewById(R.id.iv_my_coupon_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvMoney.setText(mDataList.get(position).getMoney());
		holder.tvName.setText(mDataList.get(position).getName());
		Date generateTime = mDataList.get(position).getGenerateTime();
		// A missing generation or expiry date shows the R.string.none text instead of a formatted
		// date.
		String desc1 = getResString(R.string.none);
		if (generateTime != null) {
			desc1 = sdf.format(generateTime);
		}
		Date deadLine = mDataList.get(position).getDeadLine();
		String desc2 = getResString(R.string.none);
		if (deadLine != null) {
			desc2 = sdf.format(deadLine);
		}
		holder.tvDesc1.setText(String.format(getResString(R.string.coupon_generate_time), desc1));
		holder.tvDesc2.setText(String.format(getResString(R.string.coupon_deadline), desc2));

		// Colours follow the activity-wide status, not the item. Only in the used list does the
		// item's own status decide the badge: "time_limit" shows the expired icon and anything
		// else shows the used icon.
		if (status.equals("unused")) {
			// 未使用
			holder.llTop.setBackgroundColor(mContext.getResources().getColor(R.color.color_ff0101));
			holder.tvMoney.setTextColor(mContext.getResources().getColor(R.color.color_ff0101));
			holder.ivMoneyIcon.setTextColor(mContext.getResources().getColor(R.color.color_ff0101));
			holder.tvName.setTextColor(mContext.getResources().getColor(R.color.color_383838));
			holder.tvDesc1.setTextColor(mContext.getResources().getColor(R.color.color_aeaeae));
			holder.tvDesc2.setTextColor(mContext.getResources().getColor(R.color.color_aeaeae));
			holder.ivStatus.setVisibility(View.GONE);
		} else if (status.equals("used")) {
			// 不可用
			holder.llTop.setBackgroundColor(mContext.getResources().getColor(R.color.color_7b7b7b));
			holder.tvMoney.setTextColor(mContext.getResources().getColor(R.color.color_7b7b7b));
			holder.ivMoneyIcon.setTextColor(mContext.getResources().getColor(R.color.color_7b7b7b));
			holder.tvName.setTextColor(mContext.getResources().getColor(R.color.color_888888));
			holder.tvDesc1.setTextColor(mContext.getResources().getColor(R.color.color_d6d6d6));
			holder.tvDesc2.setTextColor(mContext.getResources().getColor(R.color.color_d6d6d6));
			// 判断到底是过期的还是已经使用的
			if (mDataList.get(position).getStatus().equals("time_limit")) {
				// 已过期
				holder.ivStatus.setBackgroundResource(R.mipmap.yhq_icon_ygq);
			} else {
				// 已使用
				holder.ivStatus.setBackgroundResource(R.mipmap.yhq_icon_wsy);
			}
			holder.ivStatus.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Ends both the refresh and the load-more indicators, since a reply may answer either gesture,
	 * and sets the last-refresh label.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	public static class ViewHolder {
		public LinearLayout llTop;
		public TextView tvMoney;
		public TextView tvName;
		public TextView tvDesc1;
		public TextView tvDesc2;
		public TextView tvDate;
		public TextView ivMoneyIcon;
		public ImageView ivStatus;
	}

}
