/*
 * Shows a paged list of the user's investments with a given status, fetched from
 * /wdbservice/userInvestList, and opens a profit-detail screen when a row is tapped. The list
 * view's listener calls onRefresh or onLoadMore, which request a page through getNetData. The
 * parsed response goes to dealNetData, which replaces or extends mDataList, manages the adapter
 * and currentPage, and decides whether more pages can be pulled. The adapter calls back into
 * getView to draw each row, and onLoad stops the indicators on every result path. The "status" and
 * "statusName" arguments are read in onCreateView, so the fragment needs an arguments bundle
 * before its view is created.
 */
package com.cytelio.app.android.ui.fgmt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cytelio.app.android.R;
import com.cytelio.app.android.adapter.PullRefreshAdapter;
import com.cytelio.app.android.helper.AppGlobal;
import com.cytelio.app.android.log.SystemLog;
import com.cytelio.app.android.net.NetConstValue;
import com.cytelio.app.android.net.NetWorkApi;
import com.cytelio.app.android.net.bean.UserInvestItemBean;
import com.cytelio.app.android.net.bean.UserInvestListBean;
import com.cytelio.app.android.net.parser.CommonJsonParser;
import com.cytelio.app.android.sys.SysToast;
import com.cytelio.app.android.ui.activity.UserProfitDetailActivity;
import com.cytelio.app.android.utils.CommonUtil;
import com.cytelio.app.android.view.PullUpDownListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的投资
 */
public class FragmnetMyInvest extends Fragment implements PullUpDownListView.IListViewListener,PullRefreshAdapter.PullRefreshAdapterInterface {
	
	protected Context mContext;
	private View rootView;
	/**
	 * Sent as the request's status filter, used in the list view's tag, and forwarded to the
	 * detail screen together with statusName.
	 */
	private String status;
	private String statusName;
	
	private PullUpDownListView mListView = null;
	private PullRefreshAdapter<UserInvestItemBean> mAdapter = null;
	/**
	 * A refresh swaps in the response's list and a load-more appends to it; the click handler and
	 * getView both index into whichever list is current.
	 */
	private ArrayList<UserInvestItemBean> mDataList = new ArrayList<UserInvestItemBean>();//数据集 
	private int total = 0; // 总记录数
    private static final int pageSize = 10;
    private int currentPage = 1; // 当前页号
    
    private UserInvestListBean mUserInvestListBean;
    /**
     * Formats each investment's time as a plain year-month-day date.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    
    
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	rootView = inflater.inflate(R.layout.fgmt_my_invest, null);
    	Bundle bundle = getArguments();
		
		this.status = bundle.getString("status");
		this.statusName = bundle.getString("statusName");
		
		mListView = (PullUpDownListView) rootView.findViewById(R.id.lv_my_invest);
		mListView.setPullLoadEnable(true);
		mListView.setListViewListener(this);
		// The tag includes status, so each status tab's list view carries its own tag.
		mListView.setTag("lv_my_invest_" + status + "_tag");
		// Enters the refreshing state at creation so the first page loads without user action.
		mListView.startPullRefresh();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked row's id, cast to int, is used as the index into mDataList.
				UserInvestItemBean bean = mDataList.get((int)id);
				Intent it = new Intent(mContext, UserProfitDetailActivity.class);
				// The detail screen receives the loan's id and name, the current status pair, the
				// earned interest and coupon income, and this investment's id.
				it.putExtra("loanId", bean.getLoan().getId());
				it.putExtra("name", bean.getLoan().getName());
				it.putExtra("status", status);
				it.putExtra("statusName", statusName);
				it.putExtra("interest", bean.getInterest());
				it.putExtra("couponIncome", bean.getCouponIncome());
				it.putExtra("investId", bean.getId());
				startActivity(it);
			}

		});
    	
		return rootView;
    }
    
    // 获取数据
  	private void getNetData(int page,int count,final boolean more) {
  		
  		final HashMap<String, String> params = new HashMap<String, String>();
  		params.put("userId", AppGlobal.userId);
  		params.put("status", this.status);
  		params.put("page", page+"");
  		params.put("length", count+"");
  		
  		NetWorkApi netWorkApi = new NetWorkApi();
  		netWorkApi.doReqHttpGet("/wdbservice/userInvestList", params, new Response.Listener<String>() {
  			@Override
  			public void onResponse(String response) {
  				
  				CommonJsonParser parser = new CommonJsonParser();
  				mUserInvestListBean = (UserInvestListBean) parser.parse(response, UserInvestListBean.class);
  				// A null bean means the response could not be parsed; only a bean whose code
  				// equals NET_CODE_SUCCESS reaches dealNetData.
  				if (mUserInvestListBean != null && mUserInvestListBean.getResult_code().equals(NetConstValue.NET_CODE_SUCCESS)) {
  					dealNetData(mUserInvestListBean, more);
  				} else {
  					if (mUserInvestListBean != null) {
						// Hands a non-success code and its description to the shared result-code
						// handler; the list is left as it was.
						AppGlobal.checkResultCode(mContext, mUserInvestListBean.getResult_code(), mUserInvestListBean.getResult_desc());
					}
					onLoad();
  					
  				}
  			}
  		}, new Response.ErrorListener() {
  			@Override
  			public void onErrorResponse(VolleyError error) {
  				// A network error toasts, logs and stops the indicators; the list and paging state are untouched.
  				SysToast.showToast(mContext, R.string.net_server_error);
  				SystemLog.error("FragmnetMyInvest", "errorListener", error.getMessage());
  				onLoad();
  			}
  		});
  	}
  	
  	/**
  	 * Relies on mAdapter already existing when loadMore is true, since that branch only notifies
  	 * it.
  	 */
  	private void dealNetData(UserInvestListBean rsp, boolean loadMore) {
  		int receivedTotal = rsp.getTotal();
  		// With no items a load-more keeps the current rows and a refresh empties them and turns
  		// load-more off. An empty adapter is attached only if none exists
  		// yet, and onLoad still runs to stop the indicators.
  		if (receivedTotal == 0 || rsp.getItems() == null || rsp.getItems().size() == 0) {// 数据为零
  			if (!loadMore) {
  				mDataList.clear();
  				mListView.setPullLoadEnable(false);
  			}
  			if (mAdapter == null) {
  				mAdapter = new PullRefreshAdapter<UserInvestItemBean>(mContext, mDataList, this);
  				mListView.setAdapter(mAdapter);
			}
  			// Notifying after the clear makes a refresh that returns nothing actually remove the
  			// old rows from the screen.
  			mAdapter.notifyDataSetChanged();
  			onLoad();
  			return;
  		}
  		
  		// 分页加载数据
  		total = receivedTotal;
  		if (loadMore) {
  			mDataList.addAll(rsp.getItems());
  			mAdapter.notifyDataSetChanged();

  			currentPage++;
  		} else {
  			if (mDataList != null) {
				mDataList.clear();// 清空列表数据
			}
  			// The old list is emptied first, then the response's list becomes mDataList and a new
  			// adapter is attached over it.
  			mDataList = rsp.getItems();
  			mAdapter = new PullRefreshAdapter<UserInvestItemBean>(mContext, mDataList, this, 1);
  			mListView.setAdapter(mAdapter);
  			currentPage = 1;
  		}
  		// With total 25 and page size 10: after a refresh 25 > 10 keeps load-more on, after page 2
  		// 25 > 20 keeps it on, and after page 3 25 > 30 fails, so it turns off.
  		if (total > (currentPage * pageSize)) {
  			mListView.setPullLoadEnable(true);
  		} else {
  			mListView.setPullLoadEnable(false);
  			// The no-more marker appears only when at least one full page exists; with total 7
  			// load-more turns off without the marker.
  			if (total >= pageSize) {
  				mListView.setNoMoreEnable(true);
  			}
  		}
  		onLoad();
  	}
  	
  	@Override
  	public void onRefresh() {
  		getNetData(1, pageSize, false);
  	}

  	@Override
  	public void onLoadMore() {
  		// Asks for the page after the last loaded one; currentPage advances only in dealNetData,
  		// so a failed load-more asks for the same page again.
  		getNetData(currentPage+1, pageSize, true);
  	}

  	@Override
  	public View getView(int position, View convertView, ViewGroup parent) {
  		ViewHolder holder;
  		if (convertView == null) {
  			holder = new ViewHolder();
  			convertView = LayoutInflater.from(mContext).inflate(R.layout.fgmt_my_invest_item, null);
  			
  			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
  			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
  			holder.tvSum = (TextView) convertView.findViewById(R.id.tv_sum);
  			holder.tvPeriod = (TextView) convertView.findViewById(R.id.tv_period);
  			holder.tvHadInterest = (TextView) convertView.findViewById(R.id.tv_had_interest);
  			holder.tvIncomeYear = (TextView) convertView.findViewById(R.id.tv_income_year);
  			holder.tvWaitInterest = (TextView) convertView.findViewById(R.id.tv_wait_interest);
  			
  			convertView.setTag(holder);
  		} else {
  			holder = (ViewHolder) convertView.getTag();
  		}
  		
  		
  		holder.tvName.setText(mDataList.get(position).getLoan().getName());
  		
  		holder.tvTime.setText(sdf.format(mDataList.get(position).getTime()));
  		
  		holder.tvSum.setText(CommonUtil.double2Str(mDataList.get(position).getInvestMoney()) + mContext.getResources().getString(R.string.yuan));
  		StringBuffer sb = new StringBuffer();
  		// The period text is the loan's deadline put into the invest_period template, followed by
  		// the loan's repay-time unit.
  		sb.append(String.format(mContext.getString(R.string.invest_period), "" + mDataList.get(position).getLoan().getDeadline()));
  		sb.append(mDataList.get(position).getLoan().getRepayTimeUnit());
  		holder.tvPeriod.setText(sb.toString());
  		// The rate is stored as a fraction and scaled by 100 before formatting; 0.085 becomes 8.5,
  		// is passed to double2Str2, and gets "%" appended.
  		holder.tvIncomeYear.setText(String.format(mContext.getString(R.string.income_year), CommonUtil.double2Str2(mDataList.get(position).getLoan().getRate() * 100.0) + "%"));
  		
  		// Earned income shown is interest plus coupon income, and the pending figure below adds
  		// waiting interest to waiting coupon income in the same way.
  		holder.tvHadInterest.setText(String.format(mContext.getString(R.string.had_interest), CommonUtil.double2Str(mDataList.get(position).getInterest() + mDataList.get(position).getCouponIncome())));
  		holder.tvWaitInterest.setText(String.format(mContext.getString(R.string.wait_interest), CommonUtil.double2Str(mDataList.get(position).getWaitInterest() + mDataList.get(position).getWaitCouponIncome())));
  		return convertView;
  	}
  	
  	public static class ViewHolder { // View 复用模板类
  		public TextView tvName;
  		public TextView tvTime;
  		public TextView tvSum;
  		public TextView tvPeriod;
  		public TextView tvHadInterest;
  		public TextView tvIncomeYear;
  		public TextView tvWaitInterest;
  	}
  	
  	/**
  	 * Stops both the refresh and load-more indicators, whichever was active, and sets the fixed
  	 * refresh-time label.
  	 */
  	private void onLoad() {
  		mListView.stopRefresh();
  		mListView.stopLoadMore();
  		mListView.setRefreshTime("刚刚");
  	}
}
