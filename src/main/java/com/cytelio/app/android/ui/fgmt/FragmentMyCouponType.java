/*
 * Shows one status's coupon types as a paged pull-to-refresh list and opens the coupon list for a
 * tapped type. The list view's refresh and load-more callbacks call getCouponData, whose reply
 * goes to dealCouponNetData to fill mDataList, move currentPage and switch load-more on or off,
 * and every reply path ends in onLoad. PullRefreshAdapter is handed this fragment and mDataList,
 * and getView draws each row from that same list. The status argument goes into every request and
 * into the intent for the tapped type.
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
import com.cytelio.app.android.net.bean.CouponTypeBean;
import com.cytelio.app.android.net.bean.CouponTypeListBean;
import com.cytelio.app.android.net.parser.CommonJsonParser;
import com.cytelio.app.android.sys.SysToast;
import com.cytelio.app.android.ui.activity.MyCouponListActivity;
import com.cytelio.app.android.view.PullUpDownListView;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentMyCouponType extends Fragment implements PullUpDownListView.IListViewListener,PullRefreshAdapter.PullRefreshAdapterInterface{
	protected Context mContext;
	private View rootView;
	private PullUpDownListView mListView = null;
	private PullRefreshAdapter<CouponTypeBean> mAdapter = null;
	/**
	 * Shared with the adapter; a refresh with items replaces this reference with the reply's list,
	 * which is why a new adapter is built at that point.
	 */
	private ArrayList<CouponTypeBean> mDataList = new ArrayList<CouponTypeBean>();
	private int total = 0;
	/**
	 * Last page shown, counted from 1; it moves only when a reply with items arrives.
	 */
	private int currentPage = 1; 
	/**
	 * Used both as the requested page length and as the page size in the load-more check.
	 */
	private static final int pageSize=10;
	private CouponTypeListBean mCouponTypeListBean;
	private String status;
	
	public static class ViewHolder {
		public TextView tvName;
		public TextView tvCount;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fgmt_my_coupon, null);
		// The status is read from the fragment arguments, so a fragment created without arguments
		// fails here; it also gives each status's list view its own tag.
		status = getArguments().getString("status");
		mListView = (PullUpDownListView) rootView
				.findViewById(R.id.lv_my_coupon_type);
		mListView.setPullLoadEnable(true);
		mListView.setListViewListener(this);
		mListView.setTag("lv_my_coupon_type_" + status + "_tag");
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row id, cast to int, is used directly as the index into mDataList.
				CouponTypeBean bean = mDataList.get((int)id);
				Intent it=new Intent(mContext,MyCouponListActivity.class);
				it.putExtra("couponTypeId", bean.getTypeId());
				it.putExtra("couponTypeName", bean.getTypeName());
				it.putExtra("description", bean.getDescription());
				it.putExtra("status", status);
				startActivity(it);
				
			}
		});
		mListView.startPullRefresh();
		return rootView;
	}
	/**
	 * more = false asks dealCouponNetData to replace the list (refresh), more = true to append to
	 * it (load-more).
	 */
	private void getCouponData(int page,int count,final boolean more){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", AppGlobal.userId);
		params.put("status", status);
		params.put("page", "" + page);
		params.put("length", "" + count);
		NetWorkApi netWorkApi = new NetWorkApi();
		netWorkApi.doReqHttpGet("/wdbservice/couponListByGroup", params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						CommonJsonParser parser = new CommonJsonParser();
						mCouponTypeListBean = (CouponTypeListBean) parser.parse(response,
								CouponTypeListBean.class);
						// A reply that did not parse or has a non-success code leaves the current
						// list as it is and only ends the loading state.
						if (mCouponTypeListBean != null
								&& mCouponTypeListBean.getResult_code().equals(NetConstValue.NET_CODE_SUCCESS)) {
		
							dealCouponNetData(mCouponTypeListBean, more);
						} else {
							if (mCouponTypeListBean != null) {
								AppGlobal.checkResultCode(mContext,
										mCouponTypeListBean.getResult_code(), mCouponTypeListBean.getResult_desc());
							} 
							onLoad();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error the user sees a toast, the message is logged, and the
						// paging state is left unchanged.
						SysToast.showToast(mContext, R.string.net_server_error);
						SystemLog.error("FragmentMyCouponType", "errorListener",error.getMessage());
						onLoad();
					}
				});
	}
	/**
	 * An empty reply (total 0 or no items) to a refresh empties mDataList and turns load-more off;
	 * to a load-more it leaves mDataList, total and currentPage as they were.
	 * It only creates an adapter if there is none yet, so the list still has one to show.
	 */
	private void dealCouponNetData(CouponTypeListBean bean,boolean more){
		int t=bean.getTotal();
		if(t==0||bean.getItems()==null||bean.getItems().size()==0){
			if(!more){
				mDataList.clear();
				mListView.setPullLoadEnable(false);
			}
			if(mAdapter==null){
				mAdapter=new PullRefreshAdapter<CouponTypeBean>(mContext, mDataList, this);
				mListView.setAdapter(mAdapter);
			}
			mAdapter.notifyDataSetChanged();
			onLoad();
		}else{
			total=t;
			if (more) {
				mDataList.addAll(bean.getItems());
				mAdapter.notifyDataSetChanged();
				currentPage=currentPage+1;
			}else {
				if (mDataList != null) {
					mDataList.clear();
				}
				mDataList = bean.getItems();
				mAdapter = new PullRefreshAdapter<CouponTypeBean>(mContext,
						mDataList, this,1);
				mListView.setAdapter(mAdapter);
				currentPage = 1;
			}
			// With pageSize 10 and total 23: after a refresh 23 > 10 keeps load-more on, after
			// page 2 23 > 20 keeps it on, after page 3 23 > 30 fails, so load-more goes off.
			if(total>(currentPage*pageSize)){
				mListView.setPullLoadEnable(true);
			}else {
				mListView.setPullLoadEnable(false);
				// The no-more marker is shown only when at least one full page exists; total 7
				// just turns load-more off.
				if(total>=pageSize){
					mListView.setNoMoreEnable(true);
				}
			}
			onLoad();
		}
	}

	@Override
	public void onRefresh() {
		// A refresh always asks for page 1, whatever page the list had reached.
		getCouponData(1,pageSize,false);
	}

	@Override
	public void onLoadMore() {
		// Since currentPage moves only when a load-more reply has items, a failed or empty
		// load-more asks for the same page next time.
		getCouponData(currentPage + 1, pageSize, true);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.coupon_type_item, null);
			holder.tvCount = (TextView) convertView
					.findViewById(R.id.tv_coupon_type_count);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_coupon_type_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvName.setText(mDataList.get(position).getTypeName());
		// The count is followed by a unit string from resources.
		holder.tvCount.setText(mDataList.get(position).getNum()+mContext.getString(R.string.zhang));
		return convertView;
	}
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// Both indicators are stopped, whichever one was running, and the refresh time is set to a
		// fixed label.
		mListView.setRefreshTime("刚刚");
	}
}
