/*
 * Shows a user's profit for one status: a summary header and a paged list of loans grouped under
 * header rows, where a tap on a loan row opens its detail screen. onCreateView reads status and
 * statusName from the arguments, relabels the header for "complete" and starts the summary
 * request, whose reply fills the header through dealProfitNetData. The list's refresh and
 * load-more callbacks go through getProfitGroupData to dealProfitGroupData, which flattens the
 * groups into mDataList via buildWrapperData and moves the paging state. getView draws either a
 * group row or a loan row from that same list, and onLoad ends the loading state on every reply
 * path of the list request.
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
import com.cytelio.app.android.net.bean.UserPorfitWrapper;
import com.cytelio.app.android.net.bean.UserProfitBean;
import com.cytelio.app.android.net.bean.UserProfitGroupBean;
import com.cytelio.app.android.net.bean.UserProfitGroupListBean;
import com.cytelio.app.android.net.bean.UserProfitSumBean;
import com.cytelio.app.android.net.parser.CommonJsonParser;
import com.cytelio.app.android.sys.SysToast;
import com.cytelio.app.android.ui.activity.UserProfitDetailActivity;
import com.cytelio.app.android.utils.CommonUtil;
import com.cytelio.app.android.view.PullUpDownListView;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentUserProfit extends Fragment implements PullUpDownListView.IListViewListener,PullRefreshAdapter.PullRefreshAdapterInterface{
	protected Context mContext;
	private View rootView;
	private TextView tvDsbx;
	private TextView tvDsbj;
	private TextView tvDssy;
	private TextView tvUserDsbx;
	private TextView tvUserDsbj;
	private TextView tvUserDssj;
	private TextView tvUserPoriftJuan;
	private TextView tvJuan;
	private PullUpDownListView mListView = null;
	private PullRefreshAdapter<UserPorfitWrapper> mAdapter = null;
	/**
	 * Flat list shared with the adapter: a group header wrapper followed by that group's loan
	 * wrappers, in reply order.
	 */
	private ArrayList<UserPorfitWrapper> mDataList = new ArrayList<UserPorfitWrapper>();
	/**
	 * Names of groups that already have a header row since the last refresh; it is cleared
	 * together with mDataList, so a group that continues on a later page gets no second header.
	 */
	private ArrayList<String> groupNameList = new ArrayList<String>();
	private int total = 0;
	private int currentPage = 1; 
	/**
	 * Used both as the requested page length and as the page size in the load-more check.
	 */
	private static final int pageSize=5;
	private UserProfitGroupListBean mUserProfitGroupListBean;
	private UserProfitSumBean mUserProfitSumBean;
	private String status;
	private String statusName;
	
	public static class ViewHolder {
		// 组名称
		public TextView tvGroupName;
		// 项目名称
		public TextView tvProjectName;
		// 本金
		public TextView tvBenjin;
		// 回款日期标签,如：计划回款日期
		public TextView tvDate1;
		// 回款日期值
		public TextView tvDate2;
		// 收益1、2、3
		public TextView tvShouyi1;
		public TextView tvShouyi2;
		public TextView tvShouyi3;
		public TextView tvJuan;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fgmt_user_profit, null);
		tvDsbx=(TextView)rootView.findViewById(R.id.tv_dsbx);
		tvDsbj=(TextView)rootView.findViewById(R.id.tv_dsbj);
		tvDssy=(TextView)rootView.findViewById(R.id.tv_dssy);
		tvUserDsbx=(TextView)rootView.findViewById(R.id.tv_user_profit_dsbx);
		tvUserDsbj=(TextView)rootView.findViewById(R.id.tv_user_profit_dsbj);
		tvUserDssj=(TextView)rootView.findViewById(R.id.tv_user_profit_dssy);
		tvJuan=(TextView)rootView.findViewById(R.id.tv_juan);
		tvUserPoriftJuan=(TextView)rootView.findViewById(R.id.tv_user_profit_juan);
		Bundle bundle=getArguments();
		status = bundle.getString("status");
		statusName=bundle.getString("statusName");
		// Only "complete" swaps the three header labels; any other status, or none, keeps the
		// labels from the layout.
		if(status!=null&&status.equals("complete")){
			tvDsbx.setText(R.string.user_profit_ysbx);
			tvDsbj.setText(R.string.user_profit_ysbj);
			tvDssy.setText(R.string.user_profit_yssy);
		}
		// The summary is requested once per view creation; pull-to-refresh reloads only the list,
		// not this header.
		getProfitData();
		mListView = (PullUpDownListView) rootView
				.findViewById(R.id.lv_user_proift_group);
		mListView.setPullLoadEnable(true);
		mListView.setListViewListener(this);
		mListView.setTag("lv_user_proift_group_" + status + "_tag");
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row id, cast to int, indexes mDataList; taps on group header rows do
				// nothing.
				UserPorfitWrapper wrapper=mDataList.get((int) id);
				if(!wrapper.isGroupItem()){
					Intent it=new Intent(mContext,UserProfitDetailActivity.class);
					it.putExtra("loanId", wrapper.getUserProfitBean().getLoan().getId());
					it.putExtra("name", wrapper.getUserProfitBean().getLoan().getName());
					it.putExtra("status", status);
					it.putExtra("statusName", statusName);
					it.putExtra("interest", wrapper.getUserProfitBean().getInterest());
					it.putExtra("couponIncome", wrapper.getUserProfitBean().getCouponIncome());
					startActivity(it);
				}
			}
		});
		mListView.startPullRefresh();
		return rootView;
	}
	/**
	 * The summary reply never calls onLoad, because it does not drive the list's loading
	 * indicators; on failure the header keeps its current text.
	 */
	private void getProfitData(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", AppGlobal.userId);
		params.put("status", status);
		NetWorkApi netWorkApi = new NetWorkApi();
		netWorkApi.doReqHttpGet("/wdbservice/userProfitSum", params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						CommonJsonParser parser = new CommonJsonParser();
						 mUserProfitSumBean = (UserProfitSumBean) parser.parse(response,
								 UserProfitSumBean.class);
						if (mUserProfitSumBean != null
								&& mUserProfitSumBean.getResult_code().equals(NetConstValue.NET_CODE_SUCCESS)) {
						
							dealProfitNetData(mUserProfitSumBean);
						} else {
							if (mUserProfitSumBean != null) {
								AppGlobal.checkResultCode(mContext,
										mUserProfitSumBean.getResult_code(), mUserProfitSumBean.getResult_desc());
							} 
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						SysToast.showToast(mContext, R.string.net_server_error);
						SystemLog.error("FragmentUserProfit", "errorListener",error.getMessage());
					}
				});
	}
	/**
	 * The first total is corpus + interest + coupon income; for example 1000 + 50 + 5 is shown as
	 * double2Str(1055.0) followed by the yuan string.
	 */
	private void dealProfitNetData(UserProfitSumBean bean){
				tvUserDsbx.setText(CommonUtil.double2Str(
						bean.getCorpus() + bean.getInterest()+bean.getCouponIncome())+mContext.getResources().getString(R.string.yuan));
				tvUserDsbj.setText(CommonUtil.double2Str(
						bean.getCorpus())+mContext.getResources().getString(R.string.yuan));
				// Any nonzero coupon income, negative included, shows the coupon views with a "+"
				// amount, and the interest is then written without the yuan suffix; with zero, the
				// coupon views keep whatever visibility they already have.
				if(bean.getCouponIncome()!=0){
					tvUserDssj.setText(CommonUtil.double2Str(
							bean.getInterest()));
					tvJuan.setVisibility(View.VISIBLE);
					tvUserPoriftJuan.setVisibility(View.VISIBLE);
					tvUserPoriftJuan.setText("+"+CommonUtil.double2Str(
							bean.getCouponIncome())+mContext.getResources().getString(R.string.yuan));
				}else{
					tvUserDssj.setText(CommonUtil.double2Str(
							bean.getInterest())+mContext.getResources().getString(R.string.yuan));
				}
	}
	/**
	 * more = false asks dealProfitGroupData to rebuild the list (refresh), more = true to append
	 * to it (load-more).
	 */
	private void getProfitGroupData(int page,int count,final boolean more){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", AppGlobal.userId);
		params.put("status", status);
		params.put("page", "" + page);
		params.put("length", "" + count);
		NetWorkApi netWorkApi = new NetWorkApi();
		netWorkApi.doReqHttpGet("/wdbservice/userProfitGroup", params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						CommonJsonParser parser = new CommonJsonParser();
						mUserProfitGroupListBean = (UserProfitGroupListBean) parser.parse(response,
								UserProfitGroupListBean.class);
						if (mUserProfitGroupListBean != null
								&& mUserProfitGroupListBean.getResult_code().equals(NetConstValue.NET_CODE_SUCCESS)) {
		
							dealProfitGroupData(mUserProfitGroupListBean, more);
						} else {
							if (mUserProfitGroupListBean != null) {
								AppGlobal.checkResultCode(mContext,
										mUserProfitGroupListBean.getResult_code(), mUserProfitGroupListBean.getResult_desc());
							} 
							onLoad();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						SysToast.showToast(mContext, R.string.net_server_error);
						SystemLog.error("FragmentUserProfit", "errorListener",error.getMessage());
						onLoad();
					}
				});
	}
	/**
	 * Appends to mDataList without clearing it. For example, page 1 [A: x, y] followed by page 2
	 * [A: z, B: w] gives the rows A, x, y, z, B, w, because A already has a header.
	 */
	private void buildWrapperData(UserProfitGroupListBean bean){
		ArrayList<UserProfitGroupBean> groupList=bean.getGroup();
		 if(groupList!=null&&groupList.size()>0){
			 for (UserProfitGroupBean groupBean : groupList) {
				 String groupName=groupBean.getGroupName();
				 // Groups are matched by name with equals, so two groups with the same name share
				 // one header.
				 if(!groupNameList.contains(groupName)){
					 groupNameList.add(groupName);
					 UserPorfitWrapper warpper=new UserPorfitWrapper();
					 warpper.setGroupName(groupName);
					 warpper.setIsGroupItem(true);
					 mDataList.add(warpper);
				 }
				 // A group with no items still gets its header row.
				 ArrayList<UserProfitBean> items=groupBean.getItems();
				 if(items!=null&&items.size()>0){
					 for (UserProfitBean profitBean : items) {
						 UserPorfitWrapper warpper=new UserPorfitWrapper();
						 warpper.setUserProfitBean(profitBean);
						 mDataList.add(warpper);
					 }
				 }
			 }
		}
	}
	private void dealProfitGroupData(UserProfitGroupListBean bean,boolean more){
		int t=bean.getTotal();
		
		// Emptiness is judged by the group list, not by the items inside the groups. An empty
		// refresh drops the old rows and group names and turns load-more off.
		if(t==0||bean.getGroup()==null||bean.getGroup().size()==0){
			if(!more){
				mDataList.clear();
				groupNameList.clear();
				mListView.setPullLoadEnable(false);
			}
			if(mAdapter==null){
				mAdapter=new PullRefreshAdapter<UserPorfitWrapper>(mContext, mDataList, this);
				mListView.setAdapter(mAdapter);
			}
			mAdapter.notifyDataSetChanged();
			onLoad();
		}else{
			total=t;
			// Load-more adds to the existing list and keeps the current adapter, only notifying
			// it.
			if (more) {
				buildWrapperData(bean);
				mAdapter.notifyDataSetChanged();
				currentPage=currentPage+1;
			}else {
				// Both lists are cleared before the rebuild so that names from the old data cannot
				// suppress headers; a new adapter is then set on the list view.
				if (mDataList != null) {
					mDataList.clear();
					groupNameList.clear();
				}
				buildWrapperData(bean);
				mAdapter = new PullRefreshAdapter<UserPorfitWrapper>(mContext,
						mDataList, this,1);
				mListView.setAdapter(mAdapter);
				currentPage = 1;
			}
			// With pageSize 5 and total 12: after the refresh 12 > 5 keeps load-more on, after
			// page 2 12 > 10 keeps it on, after page 3 12 > 15 fails, so load-more goes off and,
			// since 12 >= 5, the no-more marker is shown. With total 3 load-more goes off and no
			// marker is shown.
			if(total>(currentPage*pageSize)){
				mListView.setPullLoadEnable(true);
			}else {
				mListView.setPullLoadEnable(false);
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
		getProfitGroupData(1,pageSize,false);
	}

	@Override
	public void onLoadMore() {
		// Since currentPage moves only when a load-more reply has groups, a failed or empty
		// load-more asks for the same page next time.
		getProfitGroupData(currentPage + 1, pageSize, true);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The kind of row comes from the wrapper, so a recycled convertView may have the other
		// layout and is checked before it is reused.
		boolean isGroup=mDataList.get(position).isGroupItem();
		ViewHolder holder;
		if(isGroup){
			if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.user_profit_group_layout, null);
					convertView.setTag(holder);
				} else {
					// a recycled child row has no group name view, so inflate a group row instead
					View view=convertView.findViewById(R.id.tv_groupname);
					if(view==null){
						holder = new ViewHolder();
						convertView = LayoutInflater.from(mContext).inflate(
								R.layout.user_profit_group_layout, null);
						convertView.setTag(holder);
					}else{
					holder = (ViewHolder) convertView.getTag();
					}
				}
			// The holder's views are looked up again on every call rather than taken from an
			// earlier call.
			holder.tvGroupName=(TextView)convertView
					.findViewById(R.id.tv_groupname);
			holder.tvGroupName.setText(mDataList.get(position).getGroupName());
		}else{
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.user_profit_child_layout, null);
				convertView.setTag(holder);
			} else {
				// A recycled group row has no project name view, so a child row is inflated
				// instead.
				View view=convertView.findViewById(R.id.tv_project_name);
				if(view==null){
					holder = new ViewHolder();
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.user_profit_child_layout, null);
					convertView.setTag(holder);
				}else{
				holder = (ViewHolder) convertView.getTag();
				}
			}
			holder.tvProjectName=(TextView)convertView
					.findViewById(R.id.tv_project_name);
			holder.tvJuan=(TextView)convertView
					.findViewById(R.id.tv_user_profit_juan);
			holder.tvBenjin=(TextView)convertView
					.findViewById(R.id.tv_project_benjin);
			holder.tvDate1=(TextView)convertView
					.findViewById(R.id.tv_date1);
			holder.tvDate2=(TextView)convertView
					.findViewById(R.id.tv_date2);
			holder.tvShouyi1=(TextView)convertView
					.findViewById(R.id.tv_project_shouyi1);
			holder.tvShouyi2=(TextView)convertView
					.findViewById(R.id.tv_project_shouyi2);
			holder.tvShouyi3=(TextView)convertView
					.findViewById(R.id.tv_project_shouyi3);
			String name=mDataList.get(position).getUserProfitBean().getLoan().getName();
			
			holder.tvProjectName.setText(name);
			holder.tvBenjin.setText(String.format(mContext.getResources().getString(R.string.benjin2)
					, CommonUtil.double2Str(mDataList.get(position).getUserProfitBean().getCorpus())));
			// A positive coupon income shows the coupon marker and a "+" amount and colours the
			// third income field; zero or negative hides both views and resets that colour.
			double coupon=mDataList.get(position).getUserProfitBean().getCouponIncome();
			if(coupon>0){
				holder.tvJuan.setVisibility(View.VISIBLE);
				holder.tvShouyi2.setVisibility(View.VISIBLE);
				holder.tvShouyi2.setText("+"+CommonUtil.double2Str(coupon));
				holder.tvShouyi3.setTextColor(getResources().getColor(R.color.color_c8000a));
			}else{
				holder.tvJuan.setVisibility(View.GONE);
				holder.tvShouyi2.setVisibility(View.GONE);
				holder.tvShouyi3.setTextColor(getResources().getColor(R.color.color_383838));
			}
			// The date label depends on the status; for any other status tvDate1 keeps the text
			// from the layout or from the recycled row.
			if("repaying".equals(status)){
				holder.tvDate1.setText(mContext.getResources().getString(R.string.jihuahuikuanriqi));
			}else if("complete".equals(status)){
				holder.tvDate1.setText(mContext.getResources().getString(R.string.huikuanriqi));
			}
			holder.tvDate2.setText(mDataList.get(position).getUserProfitBean().getRepayDay());
			holder.tvShouyi1.setText(String.format(mContext.getResources().getString(R.string.shouyi2), 
					CommonUtil.double2Str(mDataList.get(position).getUserProfitBean().getInterest())));
		}
		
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
