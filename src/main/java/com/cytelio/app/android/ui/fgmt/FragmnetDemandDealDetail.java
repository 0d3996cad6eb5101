/*
 * Shows a paged list of the user's current-account bill records fetched from
 * /wdbservice/userBillForCurrent. The list view's listener calls onRefresh or onLoadMore, and each
 * one requests a page through getBillList. The parsed response goes to dealNetData, which replaces
 * or extends mDataList, rebuilds or refreshes the adapter, updates currentPage and decides whether
 * more pages can be pulled. The adapter calls back into getView for each row, and onLoad stops the
 * list's indicators on every result path. The "typeId" and "isAll" arguments are read in
 * onCreateView, so the fragment needs an arguments bundle before its view is created.
 */
package com.cytelio.app.android.ui.fgmt;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cytelio.app.android.R;
import com.cytelio.app.android.adapter.PullRefreshAdapter;
import com.cytelio.app.android.helper.AppGlobal;
import com.cytelio.app.android.log.SystemLog;
import com.cytelio.app.android.net.NetConstValue;
import com.cytelio.app.android.net.NetWorkApi;
import com.cytelio.app.android.net.bean.UserBillBean;
import com.cytelio.app.android.net.bean.UserBillListBean;
import com.cytelio.app.android.net.parser.CommonJsonParser;
import com.cytelio.app.android.sys.SysToast;
import com.cytelio.app.android.utils.CommonUtil;
import com.cytelio.app.android.view.PullUpDownListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 活期记录
 */
public class FragmnetDemandDealDetail extends Fragment implements PullUpDownListView.IListViewListener,PullRefreshAdapter.PullRefreshAdapterInterface {
	
	/**
	 * Assigned in onAttach and used for adapters, inflation, toasts and result-code checks, so it
	 * is null until the fragment is attached.
	 */
	protected Context mContext;
	private View rootView;
	/**
	 * Defaults to "" when the argument is absent; an empty value leaves typeId out of the request
	 * but still goes into the list view's tag.
	 */
	private String typeId;
	/**
	 * When true, both the tv_info header and each row's type name are visible; otherwise both are
	 * hidden.
	 */
	private boolean isAll = false;
    
	private PullUpDownListView mListView = null;
	private PullRefreshAdapter<UserBillBean> mAdapter = null;
	/**
	 * On a successful refresh this reference is replaced by the response's own list, and a
	 * load-more appends to it, so any adapter must be built on the current reference.
	 */
	private ArrayList<UserBillBean> mDataList = new ArrayList<UserBillBean>();//数据集 
	private int total = 0; // 总记录数
    private static final int pageSize = 10;
    /**
     * Counts pages loaded so far, starting at 1; onLoadMore asks for currentPage + 1, and only a
     * successful load-more advances it.
     */
    private int currentPage = 1; // 当前页号
    
    private UserBillListBean mUserBillListBean;
    /**
     * Parses the server's timestamp text; sdf2 re-renders the parsed date as a dotted day for
     * display.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy.MM.dd");
    
    
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	rootView = inflater.inflate(R.layout.fgmt_demand_deal_detail, null);
    	Bundle bundle = getArguments();
		
		this.typeId = bundle.getString("typeId", "");
		this.isAll = bundle.getBoolean("isAll", false);
		
		mListView = (PullUpDownListView) rootView.findViewById(R.id.lv_deal_detail);
		mListView.setPullLoadEnable(true);
		mListView.setListViewListener(this);
		// The tag includes typeId, so fragments for different types give their list views distinct
		// tags.
		mListView.setTag("lv_demand_deal_detail_" + this.typeId + "_tag");
		// Puts the list into its refreshing state at creation so the first page is loaded without
		// user action.
		mListView.startPullRefresh();
		
		TextView tvInfo = (TextView) rootView.findViewById(R.id.tv_info);
		if (isAll) {
			tvInfo.setVisibility(View.VISIBLE);
		} else {
			tvInfo.setVisibility(View.GONE);
		}
		
		return rootView;
    }
    
    // 获取数据
  	private void getBillList(int page,int count,final boolean more) {
  		
  		final HashMap<String, String> params = new HashMap<String, String>();
  		params.put("userId", AppGlobal.userId);
  		if (!TextUtils.isEmpty(typeId)) {
  			params.put("typeId", typeId);
  		}
  		params.put("page", page+"");
  		params.put("length", count+"");
  		
  		NetWorkApi netWorkApi = new NetWorkApi();
  		netWorkApi.doReqHttpGet("/wdbservice/userBillForCurrent", params, new Response.Listener<String>() {
  			@Override
  			public void onResponse(String response) {
  				
  				CommonJsonParser parser = new CommonJsonParser();
  				mUserBillListBean = (UserBillListBean) parser.parse(response, UserBillListBean.class);
  				// A null bean means the response could not be parsed; only a bean whose code
  				// equals NET_CODE_SUCCESS reaches dealNetData.
  				if (mUserBillListBean != null && mUserBillListBean.getResult_code().equals(NetConstValue.NET_CODE_SUCCESS)) {
  					dealNetData(mUserBillListBean, more);
  				} else {
  					if (mUserBillListBean != null) {
						// Hands a non-success code and its description to the shared result-code
						// handler; list data stays as it was.
						AppGlobal.checkResultCode(mContext, mUserBillListBean.getResult_code(), mUserBillListBean.getResult_desc());
					}
					onLoad();
  				}
  			}
  		}, new Response.ErrorListener() {
  			@Override
  			public void onErrorResponse(VolleyError error) {
  				SysToast.showToast(mContext, R.string.net_server_error);
  				SystemLog.error("FgmtDemandDealDetail", "errorListener", error.getMessage());
  				onLoad();
  			}
  		});
  	}
  	
  	/**
  	 * Relies on mAdapter already existing when loadMore is true, since that branch only notifies
  	 * it.
  	 */
  	private void dealNetData(UserBillListBean rsp, boolean loadMore) {
  		int receivedTotal = rsp.getTotal();
  		// For an empty result the current rows are kept and paging is left as it was; an adapter
  		// on the existing list is attached only if none exists yet.
  		if (receivedTotal == 0 || rsp.getItems() == null || rsp.getItems().size() == 0) {// 数据为零
  			if (mAdapter == null) {
  				mAdapter = new PullRefreshAdapter<UserBillBean>(mContext, mDataList, this);
  				mListView.setAdapter(mAdapter);
			}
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
  			// The old list is emptied first, then the response's list becomes mDataList and a
  			// fresh adapter is attached over it.
  			mDataList = rsp.getItems();
  			mAdapter = new PullRefreshAdapter<UserBillBean>(mContext, mDataList, this, 1);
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
  		getBillList(1, pageSize, false);
  	}

  	@Override
  	public void onLoadMore() {
  		getBillList(currentPage+1, pageSize, true);
  	}

  	@Override
  	public View getView(int position, View convertView, ViewGroup parent) {
  		ViewHolder holder;
  		if (convertView == null) {
  			holder = new ViewHolder();
  			convertView = LayoutInflater.from(mContext).inflate(R.layout.demand_deal_detail_item, null);
  			
  			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
  			holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_money);
  			holder.tvBalance = (TextView) convertView.findViewById(R.id.tv_balance);
  			holder.tvChange = (TextView) convertView.findViewById(R.id.tv_change);
  			
  			convertView.setTag(holder);
  		} else {
  			holder = (ViewHolder) convertView.getTag();
  		}
  		
  		try {
			// A time in yyyy-MM-dd HH:mm:ss form is shown as yyyy.MM.dd; any parse failure falls
			// back to showing the raw string.
			Date date = sdf.parse(mDataList.get(position).getTime());
			holder.tvTime.setText(sdf2.format(date));
		}
		catch(Exception e) {
			holder.tvTime.setText(mDataList.get(position).getTime());
			e.printStackTrace();
		}
  			
  		// The balance column is the deposit amount plus its accrued interest.
  		holder.tvBalance.setText(CommonUtil.double2Str(mDataList.get(position).getCurrentDepositMoney() + mDataList.get(position).getCurrentDepositInterest()));
  		
  		// Change codes 1 and 3 show a red amount with "+", and code 2 shows a blue amount with
  		// "-"; for any other code this step sets no text or colour.
  		if (1 == mDataList.get(position).getChange()) {
  			holder.tvMoney.setText("+" + CommonUtil.double2Str(mDataList.get(position).getMoney()));
  			holder.tvMoney.setTextColor(getResources().getColor(R.color.red));
		} else if (2 == mDataList.get(position).getChange()) {
			holder.tvMoney.setText("-" + CommonUtil.double2Str(mDataList.get(position).getMoney()));
			holder.tvMoney.setTextColor(getResources().getColor(R.color.color_00aaee));
		} else if (3 == mDataList.get(position).getChange()) {
			holder.tvMoney.setText("+" + CommonUtil.double2Str(mDataList.get(position).getMoney()));
  			holder.tvMoney.setTextColor(getResources().getColor(R.color.red));
		}
  		
  		holder.tvChange.setText(mDataList.get(position).getTypeName());
  		if (isAll) {
  			holder.tvChange.setVisibility(View.VISIBLE);
		} else {
			holder.tvChange.setVisibility(View.GONE);
		}
  		return convertView;
  	}
  	
  	public static class ViewHolder { // View 复用模板类
  		public TextView tvTime;
  		public TextView tvMoney;
  		public TextView tvBalance;
  		public TextView tvChange;
  		
  	}
  	
  	/**
  	 * Stops both the refresh and load-more indicators, whichever is running, and sets the fixed
  	 * refresh-time label.
  	 */
  	private void onLoad() {
  		mListView.stopRefresh();
  		mListView.stopLoadMore();
  		mListView.setRefreshTime("刚刚");
  	}
}
