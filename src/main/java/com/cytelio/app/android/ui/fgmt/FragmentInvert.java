/*
 * Shows the invest screen: an expandable list of project groups, with a header button that toggles
 * a popup list of the same group names. getInvertDataByGroup requests grouped loans, and
 * dealInvertData rebuilds two parallel lists from the reply. loadList holds each group's projects
 * and tagArrayList holds one tag per group at the same index. Both adapters read those same list
 * objects, so refreshing means refilling them in place and notifying. A refresh runs in onResume
 * while MainActivity reports index 1 as checked, and whenever the fragment becomes visible again.
 * Clicking a group or popup row opens InvertActivity for that tag, and clicking a child row opens
 * ProjectDetailActivity.
 */
package com.cytelio.app.android.ui.fgmt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cytelio.app.android.R;
import com.cytelio.app.android.adapter.InvertExpandableListAdapter;
import com.cytelio.app.android.helper.AppGlobal;
import com.cytelio.app.android.log.SystemLog;
import com.cytelio.app.android.net.NetConstValue;
import com.cytelio.app.android.net.NetWorkApi;
import com.cytelio.app.android.net.bean.LoanListByGroupBean;
import com.cytelio.app.android.net.bean.ProjectTypeBean;
import com.cytelio.app.android.net.bean.TagListBean;
import com.cytelio.app.android.net.parser.CommonJsonParser;
import com.cytelio.app.android.net.parser.CommonResultArrayJsonParser;
import com.cytelio.app.android.sys.SysProgress;
import com.cytelio.app.android.sys.SysToast;
import com.cytelio.app.android.ui.activity.InvertActivity;
import com.cytelio.app.android.ui.activity.MainActivity;
import com.cytelio.app.android.ui.activity.ProjectDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 投资界面
 */
public class FragmentInvert extends BaseFragment {
	private View rootView;
	private LayoutInflater mInflater = null;
	/* 标题 */
	private TextView tvTitle;
	private Button btnRight;
    /* PopWindow */
	private View popView;
	private PopupWindow popupWindow;
	private ListView lvTag;
	/**
	 * Created on the first non-empty reply in dealInvertData and reused afterwards, so later
	 * replies only call notifyDataSetChanged.
	 */
	private TagAdapter mTagAdapter;
	
	/* 列表 */
    private ExpandableListView mExpandableListView = null;
    /**
     * Created together with mTagAdapter, and always after it, so whenever this is non-null
     * mTagAdapter is non-null too.
     */
    private InvertExpandableListAdapter mAdapter = null;
    private TagListBean mTagListBean = null;
    private LoanListByGroupBean mLoanListByGroupBean = null;
    /**
     * Index i holds the tag for group i of loadList. TagAdapter and InvertExpandableListAdapter
     * keep this very object, so it has to be cleared and refilled in place rather than replaced
     * for them to see new data.
     */
    private ArrayList<TagListBean.Tag> tagArrayList = new ArrayList<TagListBean.Tag>();
    /**
     * Group i of the expandable list; getItems() of entry i supplies that group's child rows.
     */
    private ArrayList<ProjectTypeBean> loadList = new ArrayList<ProjectTypeBean>();
	
	@Override
	public View onCreateLocalView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the layout's root layout parameters are not applied from
		// the container.
		rootView = inflater.inflate(R.layout.fgmt_invert, null);
		
		tvTitle = (TextView) rootView.findViewById(R.id.tv_header_normal_title);
		tvTitle.setText(R.string.invert_title);
		
		btnRight = (Button) rootView.findViewById(R.id.btn_header_normal_right);
		btnRight.setOnClickListener(click);
		
		mInflater = mActivity.getLayoutInflater();
		// The popup content comes from the activity's inflater and lives outside rootView, so its
		// views are looked up on popView.
		popView = mInflater.inflate(R.layout.pop_view, null);
		lvTag = (ListView) popView.findViewById(R.id.lv_tag);
		lvTag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup ListView is backed by TagAdapter over tagArrayList, so the clicked
                // position indexes straight into that list.
                Intent it = new Intent(mContext, InvertActivity.class);
                it.putExtra("tagId", tagArrayList.get(position).getId());
                it.putExtra("tagName", tagArrayList.get(position).getName());
                startActivity(it);
                
                // 隐藏弹出窗口
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
		// Width comes from a dimension resource; the click handler uses the same dimension to
		// place the popup.
		popupWindow = new PopupWindow(popView, getResources()
				.getDimensionPixelOffset(R.dimen.pop_win_width), ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set as well as outside-touchable, because some platform
		// versions only dismiss a PopupWindow on an outside touch when it has a background.
		popupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.mipmap.pop_win_bg2));
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
		
		mExpandableListView = (ExpandableListView) rootView.findViewById(R.id.explv_invert);
		// Passing null removes the default expand or collapse arrow from the group rows.
		mExpandableListView.setGroupIndicator(null);
		mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                    long id) {
                Intent it = new Intent(mContext, InvertActivity.class);
                // Group positions line up with tagArrayList because dealInvertData builds one tag
                // per loadList entry in the same order.
                it.putExtra("tagId", tagArrayList.get(groupPosition).getId());
                it.putExtra("tagName", tagArrayList.get(groupPosition).getName());
                startActivity(it);
                // Returning true consumes the click, so the group is not collapsed; groups stay
                // expanded as dealInvertData left them.
                return true;
            }
        });
		mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
			    // groupPosition and childPosition index loadList and that group's items, the same
			    // data the expandable adapter draws from.
			    ProjectTypeBean.ProjectType type = loadList.get(groupPosition)
			            .getItems().get(childPosition);
			    if (type != null) {
			        Intent it = new Intent(mContext, ProjectDetailActivity.class);
			        it.putExtra("id", type.getId());
			        it.putExtra("name", type.getName());
			        it.putExtra("type", type.getType());
			        startActivity(it);
			    }
				// Returning false leaves the click unconsumed, so the list's default child-click
				// handling still runs after the activity is started.
				return false;
			}
		});
		
		return rootView;
	}
	
	/**
	 * 按钮事件监听
	 */
	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

				case R.id.btn_header_normal_right:
				    if (popupWindow.isShowing()) {
	                    popupWindow.dismiss();
	                } else {
	                    // The popup is shifted left by three quarters of its width so it hangs
	                    // under the right-hand header button; for example a 400 px popup gives
	                    // xOffset 300, so its left edge sits 300 px left of the button's left edge
	                    // and 50 px below its bottom.
	                    int xOffset = getResources().getDimensionPixelOffset(R.dimen.pop_win_width) * 3 / 4;
                        popupWindow.showAsDropDown(btnRight, -xOffset, 50);
	                }
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void dealWithNet() {
	}

	@Override
	protected void dealWithoutNet() {
	}
	
	private void getNetData() {
		
	}
	
	/**
	 * 获取分组标签列表
	 */
	private void getTagList() {
		// The progress indicator stays up across both requests on success: dealTagNetData goes on
		// to getInvertDataByGroup, and that callback closes it.
		SysProgress.show(mContext);
		
		HashMap<String, String> params = new HashMap<String, String>();
		/* 设置分组编号 */
		params.put("groupId", "2");
		params.put("page", "1");
		params.put("length", "5");
		
		NetWorkApi netWorkApi = new NetWorkApi();
		netWorkApi.doReqHttpGet("/wdbservice/tagList", 
				params, 
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        CommonJsonParser parser = new CommonJsonParser();
                        mTagListBean = (TagListBean) parser.parse(response, TagListBean.class);
                        // 判断返回值
                        if (mTagListBean == null
                                || !mTagListBean.getResult_code().equals(NetConstValue.NET_CODE_SUCCESS)) {
                            SysProgress.close();
                            if (mTagListBean != null) {
                                AppGlobal.checkResultCode(mContext,
                                        mTagListBean.getResult_code(), mTagListBean.getResult_desc());
                            }
                            return;
                        }

                        dealTagNetData(mTagListBean);
                    }
                }, 
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        SysProgress.close();
                        
                        SysToast.showToast(mContext, R.string.net_server_error);
                        SystemLog.error("FragmenInvest", "errorListener", error.getMessage());
                        // dealWithoutNet has an empty body in this class, so a network error only
                        // closes the progress, shows a toast and logs.
                        dealWithoutNet();
                    }
                });
	}
	
	/**
	 * 处理联网获取到的标签分类数据
	 * 
	 * @param bean
	 */
	private void dealTagNetData(TagListBean bean) {
        // This assigns a new list object to the field; the adapters built in dealInvertData keep
        // whichever list they were created with.
        tagArrayList = bean.getItems();
        // With no tags there is nothing to load, so the progress opened in getTagList is closed
        // here instead of in the next request.
        if (tagArrayList == null || tagArrayList.size() == 0) {
            /* 关闭进度条 */
            SysProgress.close();
            return;
        }
		
		/* 更新分类列表 */
		getInvertDataByGroup();
	}
	
	private void getInvertDataByGroup() {
        SysProgress.show(mContext);
        
        HashMap<String, String> params = new HashMap<String, String>();
        // num is sent as 2 for group 2; the reply's result_data becomes the group list.
        params.put("groupId", "2");
        params.put("num", "2");
        
        NetWorkApi netWorkApi = new NetWorkApi();
        netWorkApi.doReqHttpGet("/wdbservice/loanListByGroup", 
                params, 
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Closed before parsing, so every exit from this callback, including the
                        // early returns, leaves no progress showing.
                        SysProgress.close();
                        
                        CommonResultArrayJsonParser parser = new CommonResultArrayJsonParser();
                        mLoanListByGroupBean = (LoanListByGroupBean) parser.parse(response, LoanListByGroupBean.class);
                        // 判断返回值
                        if (mLoanListByGroupBean == null
                                || !mLoanListByGroupBean.getResult_code().equals(NetConstValue.NET_CODE_SUCCESS)) {
                            if (mLoanListByGroupBean != null) {
                                AppGlobal.checkResultCode(mContext,
                                                mLoanListByGroupBean.getResult_code(), mLoanListByGroupBean.getResult_desc());
                            }
                            return;
                        }

                        // Only a parsed bean with a success code reaches dealInvertData.
                        dealInvertData(mLoanListByGroupBean);
                    }
                }, 
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        SysProgress.close();
                        
                        SysToast.showToast(mContext, R.string.net_server_error);
                        SystemLog.error("FragmenInvest", "errorListener", error.getMessage());
                        dealWithoutNet();
                    }
                });
    }
	
	/**
	 * 处理联网获取到的分组数据
	 * 
	 * @param bean
	 */
	private void dealInvertData(LoanListByGroupBean bean) {
	    /* 清空容器 */
        loadList.clear();
        // Both lists are emptied first so a refresh replaces, rather than appends to, the groups
        // and tags from the previous reply.
        tagArrayList.clear();
        /* 添加数据 */
        loadList.addAll(bean.getResult_data());
        
        // An empty reply still notifies both adapters so the screen shows the cleared lists
        // instead of stale rows.
        if (loadList == null || loadList.size() == 0) {
            if (mAdapter != null) {
                // mTagAdapter cannot be null here, because it is always created just before
                // mAdapter in this method.
                mTagAdapter.notifyDataSetChanged();
                mAdapter.notifyDataSetChanged();
            }
            return;
        }
        
        // Derives the popup and group-header tags from the loan groups, so the tag list always
        // matches loadList in size and order.
        for (ProjectTypeBean t : loadList) {
            TagListBean.Tag tmpTag = new TagListBean.Tag();
            tmpTag.setId(t.getProjectTypeId());
            tmpTag.setName(t.getProjectTypeName());
            tagArrayList.add(tmpTag);
        }
        
        /* 更新 listview */
        if (mTagAdapter == null) {
            mTagAdapter = new TagAdapter(mContext, tagArrayList);
            // The adapter is attached only once; later calls rely on tagArrayList being refilled
            // in place.
            lvTag.setAdapter(mTagAdapter);
        } else {
            mTagAdapter.notifyDataSetChanged();
        }
        
        /* 更新 listview */
        if (mAdapter == null) {
            // The group-header layout reads tagArrayList and the child layout reads loadList's
            // items, which is why the two lists must stay index-aligned.
            mAdapter = new InvertExpandableListAdapter(mContext, tagArrayList,
                    R.layout.invert_group_layout, loadList,
                    R.layout.invert_child_layout);
            mExpandableListView.setAdapter(mAdapter);
        } else {
            /* 刷新组数据 */
            mAdapter.notifyDataSetChanged();
        }
        
        // tagArrayList.size() equals the group count, so every group is expanded; together with
        // the group-click handler returning true, they stay expanded.
        for(int i=0; i<tagArrayList.size(); i++) {
            mExpandableListView.expandGroup(i);
        }
	}
	
	private boolean dealErrorResponse() {
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		SystemLog.debug("FragmentInvert", "onResume", "onResume");
		
		// 投资页为当前选中页时刷新列表
        if (((MainActivity) getActivity()).getCheckedRbIndex() == 1) {
            getInvertDataByGroup();
        }
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		SystemLog.error("FragmentInvert", "onHiddenChanged", "hidden = " + hidden);
		
		// When the fragment is shown again after being hidden, the list is refreshed; hiding it
		// does nothing.
		if (!hidden) {
            getInvertDataByGroup();
		}
	}
	
	public class TagAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<TagListBean.Tag> listData;

        public TagAdapter(Context ctx, ArrayList<TagListBean.Tag> data) {
            context = ctx;
            listData = data;
        }
        
        @Override
        public int getCount() {
            // Reads the list passed to the constructor, which is the same object as tagArrayList,
            // so in-place changes show after notifyDataSetChanged.
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id; the popup click listener likewise indexes by
            // position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are recycled: a new row is inflated and its TextView stored in a
            // ViewHolder tag once, and reused rows fetch the holder from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.popwin_list_item, null);
                holder.tvTagName = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            holder.tvTagName.setText(listData.get(position).getName());
            return convertView;
        }
        
    }
	
	/**
	 * view holder
	 */
	private static class ViewHolder {
		/**
		 * Caches the tag-name TextView of one popup row so getView avoids findViewById on recycled
		 * rows.
		 */
		TextView tvTagName;
	}
}
