/*
 * Fetches a list of share entries of type "wwz" and shows each entry's text in a ListView with a
 * fixed footer row. Tapping an entry that has a non-empty URL opens it in Html5DetailActivity with
 * method "get". onCreate wires the header, footer and click listener, then requests the list.
 * dealShareData stores the items in shareList, which the adapter and the click handler both read.
 */
package com.cytelio.app.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.cytelio.app.android.net.bean.ShareItemBean;
import com.cytelio.app.android.net.bean.ShareListBean;
import com.cytelio.app.android.net.parser.CommonJsonParser;
import com.cytelio.app.android.sys.SysToast;

import java.util.ArrayList;
import java.util.HashMap;

public class RecommendFriendActivity extends AbstarctBaseActivity {
	
	private TextView tvTitle;
	private Button mBtnBack;
	private ListView mListView;
	private ShareListBean mShareListBean;
	
	/**
	 * Caches the row's TextView in the view tag so recycled rows skip findViewById.
	 */
	public static class ViewHolder{
		public TextView tvShareTxt;
	}
	
	/**
	 * Holds a direct reference to the list it is given. getItem returns null, so the click handler
	 * reads shareList by position instead of going through the adapter.
	 */
	private class ShareAdapter extends BaseAdapter{

		private Context ctx;
		private ArrayList<ShareItemBean> listData;
		public ShareAdapter(Context context, ArrayList<ShareItemBean> data) {
			this.ctx=context;
			listData=data;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {		
			ViewHolder holder;
			// A null convertView means a new row is inflated; otherwise the recycled row's tag
			// already holds its holder.
			if(convertView==null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ctx).inflate(R.layout.share_list_item, null);
				holder.tvShareTxt = (TextView) convertView.findViewById(R.id.tv_share_item);
				convertView.setTag(holder);	
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// The position is used directly as an index into listData, since getCount reports
			// listData.size().
			holder.tvShareTxt.setText(listData.get(position).getText());
			return convertView;
		}
	}
	
	private ShareAdapter mShareAdapter;
	private ArrayList<ShareItemBean> shareList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_recommend_friend);
		tvTitle = (TextView)findViewById(R.id.tv_headerback_title);
		tvTitle.setText(R.string.more_hytj);
		mBtnBack = (Button)findViewById(R.id.btn_header_back);
		mBtnBack.setOnClickListener(click);
		
		mListView = (ListView)findViewById(R.id.lv_share);
		final View footer = getLayoutInflater().inflate(R.layout.share_list_footer, null);
		// The footer is added before any adapter is set; older Android versions require
		// addFooterView to come before setAdapter.
		mListView.addFooterView(footer);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the footer row reports a position past the end of the list
				if(shareList==null || shareList.size() ==0 || position >= shareList.size()){
					return;
				}
				// There is no header view, so the click position matches the list index.
				String url = shareList.get(position).getUrl();
				if(!TextUtils.isEmpty(url)){
					Intent intent = new Intent(mContext, Html5DetailActivity.class);
			        intent.putExtra("url", url);// 这里是想要load的url
			        intent.putExtra("method", "get");
			        startActivity(intent);
				}
			}
		});
		
		getShareList();
	}
	
	private void getShareList(){
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("type", "wwz");
		NetWorkApi netWorkApi = new NetWorkApi();
		// A success code sends the bean to dealShareData and any other code to
		// AppGlobal.checkResultCode. A null parse result is ignored.
		netWorkApi.doReqHttpGet("/wdbservice/getShareList", params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				CommonJsonParser parser = new CommonJsonParser();
				mShareListBean = (ShareListBean) parser.parse(response, ShareListBean.class);
				if(mShareListBean!=null){
					if(mShareListBean.getResult_code().equals(NetConstValue.NET_CODE_SUCCESS)){
						dealShareData(mShareListBean);
					}else{
						AppGlobal.checkResultCode(mContext,mShareListBean.getResult_code(),mShareListBean.getResult_desc());
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a transport failure no adapter is set and shareList stays null, which the
				// click handler already checks for.
				SysToast.showToast(mContext, R.string.net_server_error);
				SystemLog.error("RecommendFriendActivity", "errorListener",error.getMessage());
			}
		});
	}
	
	private void dealShareData(ShareListBean bean){
		// shareList is replaced even when it is null or empty, but an adapter is only created when
		// it has items.
		shareList = bean.getItems();
		if(shareList!=null && shareList.size()>0){
			mShareAdapter = new ShareAdapter(mContext, shareList);
			mListView.setAdapter(mShareAdapter);
		}
	}
	
	private View.OnClickListener click = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// Only the header back button is handled; other ids fall through.
			switch(v.getId()){
				case R.id.btn_header_back:
					RecommendFriendActivity.this.finish();
					break;
				default:
					break;
			}
		}
		
	};
	
}
