/*
 * Shows the user's balances and a paged, pull-to-refresh list of account bill entries, and opens
 * the recharge or withdraw screens. Each onResume fetches the account summary again and starts a
 * list refresh. The list view's refresh and load-more callbacks call getBillList, whose response
 * either replaces the list (page 1) or appends the next page. currentPage and total track how far
 * paging has gone and decide whether pulling up may load more. Rows are drawn through the
 * adapter's getView callback from mDataList, and the withdraw button needs the account bean cached
 * from the last successful summary response.
 */
package com.cytelio.app.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.cytelio.app.android.net.bean.UserAccountBean;
import com.cytelio.app.android.net.bean.UserBillBean;
import com.cytelio.app.android.net.bean.UserBillListBean;
import com.cytelio.app.android.net.parser.CommonJsonParser;
import com.cytelio.app.android.sys.SysProgress;
import com.cytelio.app.android.sys.SysToast;
import com.cytelio.app.android.utils.CommonUtil;
import com.cytelio.app.android.view.PullUpDownListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 描述:我的资金
 */
public class MyMoneyActivity extends AbstarctBaseActivity implements PullUpDownListView.IListViewListener,PullRefreshAdapter.PullRefreshAdapterInterface{
	private TextView tvTitle;
	private Button mBtnBack;
	
	private TextView tvAccoutBalancce;//账户余额
	private TextView tvCanUseBalance;//可用余额
	private TextView tvBlockingMoney;//冻结金额
	
	private Button btnRecharge;
	private Button btnDraw;
	
	private PullUpDownListView mListView = null;
	private PullRefreshAdapter<UserBillBean> mAdapter = null;
	private ArrayList<UserBillBean> mDataList = new ArrayList<UserBillBean>();
	/**
	 * Last parsed summary; the withdraw button passes its balances on, and it is set to null when
	 * the server reports the user missing or not logged in.
	 */
	private UserAccountBean mUserAccountBean;
	private UserBillListBean mUserBillListBean;
	/**
	 * Entry count reported by the server, not the size of the filtered list; it is used only to
	 * decide whether more pages exist.
	 */
	private int total = 0;
	/**
	 * Number of the last page merged into mDataList; set back to 1 after a refresh.
	 */
	private int currentPage = 1;
	private static final int pageSize = 10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_money);
		
		tvTitle = (TextView)findViewById(R.id.tv_headerback_title);
		tvTitle.setText(R.string.my_money);
		mBtnBack = (Button)findViewById(R.id.btn_header_back);
		mBtnBack.setOnClickListener(click);
		
		tvAccoutBalancce = (TextView)findViewById(R.id.tv_account_balance);
		tvCanUseBalance = (TextView)findViewById(R.id.tv_can_use_balance);
		tvBlockingMoney = (TextView)findViewById(R.id.tv_blocking_money);
		
		btnRecharge = (Button)findViewById(R.id.btn_recharge);
		btnRecharge.setOnClickListener(click);
		btnDraw = (Button)findViewById(R.id.btn_draw);
		btnDraw.setOnClickListener(click);
		
		mListView = (PullUpDownListView) findViewById(R.id.lv_my_money);
		// Load-more starts enabled; dealNetData turns it off once total no longer exceeds the
		// pages already loaded.
		mListView.setPullLoadEnable(true);
		mListView.setListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
	}
	
	@Override
	protected void onResume() {
		// Runs on first display and on every return to this screen, so balances and bills are
		// reloaded after a recharge or withdraw screen closes.
		super.onResume();
    	getUserAccount();
    	mListView.startPullRefresh();
	}
	
	/**
	 * 获取用户账号概要
	 */
	private void getUserAccount() {
    	// The progress dialog is closed in both the success and the error listener.
    	SysProgress.show(mContext);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId",AppGlobal.userId);
            NetWorkApi netWorkApi = new NetWorkApi();
            netWorkApi.doReqHttpGet("/wdbservice/userAccount", params, new Response.Listener<String>() {
	            	@Override
					public void onResponse(String response) {
	            		SysProgress.close();
					CommonJsonParser parser = new CommonJsonParser();
					mUserAccountBean = (UserAccountBean) parser.parse(response, UserAccountBean.class);
					if (mUserAccountBean != null) {
						if (mUserAccountBean.getResult_code().equals(NetConstValue.NET_CODE_SUCCESS)) {
	            			dealNetData(mUserAccountBean);
	            		} else if (mUserAccountBean.getResult_code().equals(NetConstValue.NET_CODE_USER_NOT_EXIST) || mUserAccountBean.getResult_code().equals(NetConstValue.NET_CODE_USER_NOT_LOGIN)) {
		            		Intent it = new Intent(mContext,RegistLoginActivity.class);
		            		startActivity(it);
		            		mUserAccountBean = null;
		            		clearUserInfo();
	            		}else if (mUserAccountBean != null){
	            			AppGlobal.checkResultCode(mContext,mUserAccountBean.getResult_code(),mUserAccountBean.getResult_desc());
	            		}
					}
	            }
	        },new Response.ErrorListener() {
	            @Override
	            public void onErrorResponse(VolleyError error) {
	            	SysProgress.close();
	            	SysToast.showToast(mContext, R.string.net_server_error);
					SystemLog.error(getClass().getSimpleName(), "errorListener", error.getMessage());
	            }
	        });
	}
	
	/**
	 * 处理网络数据
	 * @param bean
	 */
	private void dealNetData(UserAccountBean bean){
		if(bean != null){
			// The parameter only guards against null; the values are read from the
			// mUserAccountBean field, which is the same object at the only call site.
			tvAccoutBalancce.setText(CommonUtil.double2Str(mUserAccountBean.getBalance()));
			tvCanUseBalance.setText(CommonUtil.double2Str(mUserAccountBean.getUsableMoney()));
			tvBlockingMoney.setText(CommonUtil.double2Str(mUserAccountBean.getFrozenMoney()));
		}
	}
	
	/**
	 * 获取资金流水列表
	 * @param page
	 */
	private void getBillList(int page,int count,final boolean isLoadMore){
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("userId", AppGlobal.userId);
		// Page numbers start at 1, and length carries the page size as a string.
		params.put("page",page + "");
		params.put("length",count + "");
		NetWorkApi netWorkApi = new NetWorkApi();
		netWorkApi.doReqHttpGet("/wdbservice/userBill", params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				CommonJsonParser parser = new CommonJsonParser();
				mUserBillListBean = (UserBillListBean) parser.parse(response, UserBillListBean.class);
				if(mUserBillListBean != null){
					if(mUserBillListBean.getResult_code().equals(NetConstValue.NET_CODE_SUCCESS)){
						MyMoneyActivity.this.dealNetData(mUserBillListBean,isLoadMore);
					}else if (mUserBillListBean != null){
						AppGlobal.checkResultCode(mContext,mUserBillListBean.getResult_code(),mUserBillListBean.getResult_desc());
					}
				}
				// A non-100 or unreadable answer stops the indicators too; after dealNetData this repeats it.
				onLoad();
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				SysToast.showToast(mContext, R.string.net_server_error);
				SystemLog.error("MyMoneyActivity", "errorListener", error.getMessage());
				onLoad();
			}
		});
	}
	
	/**
	 * 处理网络请求数据
	 * @param userBillListBean
	 */
	private void dealNetData(UserBillListBean userBillListBean,boolean isLoadMore){
		// An entry total of 0 or an empty item list counts as no data, and the rows already shown
		// stay in place.
		int t = userBillListBean.getTotal();
		if(t != 0 && userBillListBean.getItems() != null && userBillListBean.getItems().size() != 0){
			ArrayList<UserBillBean> tmpList = userBillListBean.getItems();
			// Entries are removed before the merge, so a page can add fewer than pageSize rows
			// while total still counts the removed entries.
			filterData(tmpList);
			this.total = t;
			if(isLoadMore){
				mDataList.addAll(tmpList);
				mAdapter.notifyDataSetChanged();
				// Advances only after a non-empty load-more response, so a failed or empty
				// load-more asks for the same page again next time.
				currentPage ++;
			}else{
				if(mDataList != null){
					// Empties the list object the previous adapter was given, before the new page
					// list replaces it.
					mDataList.clear();
				}
				mDataList = tmpList;
				// A new adapter is built on every refresh; the final argument is passed only here,
				// not in the empty-data branch.
				mAdapter = new PullRefreshAdapter<UserBillBean>(mContext,mDataList,this,1);
				mListView.setAdapter(mAdapter);
				currentPage = 1;
			}
			// Example with pageSize 10 and total 25: after page 1, 25 > 10 keeps load-more on;
			// after page 2, 25 > 20 keeps it on; after page 3, 25 > 30 fails, load-more goes off
			// and, since 25 >= 10, the no-more state is shown. A total of 7 turns load-more off
			// without that state.
			if(total > currentPage * pageSize){
				mListView.setPullLoadEnable(true);
			}else{
				mListView.setPullLoadEnable(false);
				if(total >= pageSize){
					mListView.setNoMoreEnable(true);
				}
			}
			onLoad();
		}else{
			// Gives the list an adapter even when the first response is empty, so an empty list is
			// still attached.
			if(mAdapter == null){
				mAdapter = new PullRefreshAdapter<UserBillBean>(mContext,mDataList,this);
				mListView.setAdapter(mAdapter);
			}
			onLoad();
		}
	}
	
	/**
	 * 过滤掉类型为current_interest的流水
	 * @param tmpList
	 */
	private void filterData(ArrayList<UserBillBean> tmpList){
		for (Iterator<UserBillBean> itr = tmpList.iterator(); itr.hasNext(); ) {
			// Expects every entry to carry a type id, since it is trimmed before the comparison;
			// surrounding spaces do not prevent a match.
			String typeId = itr.next().getTypeId().trim();
			if ("current_interest".equals(typeId)) {
				// Removes through the iterator, because removing from the list directly inside
				// this loop would throw ConcurrentModificationException.
				itr.remove();
			}
		}
	}
	
	@Override
	public void onRefresh() {
		getBillList(1,pageSize,false);
	}
	
	@Override
	public void onLoadMore() {
		// Requests the page after the last merged one, e.g. page 3 when currentPage is 2.
		getBillList(currentPage+1,pageSize,true);
	}
	
	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled: a view and holder are inflated only when no old view is offered;
		// otherwise the holder stored in its tag is reused.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.my_money_list_item, null);
			holder.tvTime = (TextView)convertView.findViewById(R.id.tv_time);
			holder.tvTypeDetail = (TextView)convertView.findViewById(R.id.tv_type_detail);
			holder.tvSum = (TextView)convertView.findViewById(R.id.tv_sum);
			holder.tvCanUseMoney = (TextView)convertView.findViewById(R.id.tv_can_use_money);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.tvTime.setText(mDataList.get(index).getTime());
		holder.tvTypeDetail.setText(mDataList.get(index).getTypeName());
		// Change 1 shows the amount with a plus sign in color_00aaee, 2 with a minus sign in red,
		// and any other value unsigned in color_888888; the balance column is filled the same way
		// in every case.
		switch (mDataList.get(index).getChange()) {
		case 1://收入
			holder.tvSum.setText("+" + CommonUtil.double2Str(mDataList.get(index).getMoney()));
			holder.tvSum.setTextColor(getResources().getColor(R.color.color_00aaee));
			holder.tvCanUseMoney.setText(CommonUtil.double2Str(mDataList.get(index).getBalance()));
			break;
		case 2://支出
			holder.tvSum.setText("-" + CommonUtil.double2Str(mDataList.get(index).getMoney()));
			holder.tvSum.setTextColor(getResources().getColor(R.color.red));
			holder.tvCanUseMoney.setText(CommonUtil.double2Str(mDataList.get(index).getBalance()));
			break;
		default://其他
			holder.tvSum.setText(CommonUtil.double2Str(mDataList.get(index).getMoney()));
			holder.tvSum.setTextColor(getResources().getColor(R.color.color_888888));
			holder.tvCanUseMoney.setText(CommonUtil.double2Str(mDataList.get(index).getBalance()));
			break;
		}
		return convertView;
	}
	
	/**
	 * Stops both the refresh and the load-more indicator, whichever was running, and sets the
	 * refresh time label.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}
	
	public static class ViewHolder{
		public TextView tvTime;//时间
		public TextView tvTypeDetail;//标签详情
		public TextView tvSum;//金额
		public TextView tvCanUseMoney;//可用余额
		
	}
	
	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_header_back:
				finish();
				break;
			case R.id.btn_recharge:
				// Both buttons need a non-empty real name in AppGlobal; without one the
				// authentication dialog is shown instead.
				if(!TextUtils.isEmpty(AppGlobal.userRealName)){
					Intent intent = new Intent(mContext,RechargeRightnowActivity.class);
					startActivity(intent);
				}else{
					showAuthenticationDialog();
				}
				break;
			case R.id.btn_draw:
				if(!TextUtils.isEmpty(AppGlobal.userRealName)){
					// Until an account response has arrived there are no balances to pass on.
					if(mUserAccountBean == null){
						break;
					}
					Intent intent = new Intent(mContext,WithDrawActivity.class);
					// The withdraw screen receives the total and usable balances from the last
					// summary response.
					intent.putExtra("balance", mUserAccountBean.getBalance());
					intent.putExtra("useableBalance", mUserAccountBean.getUsableMoney());
					startActivity(intent);
				}else{
					showAuthenticationDialog();
				}
				
				break;
			default:
				break;
			}
		}
	};
}
