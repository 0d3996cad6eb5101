/*
 * Feeds an expandable list whose groups are tag entries and whose children are the items of the
 * project-type entry at the same index. Group i's children come from the items list of child entry
 * i, so both lists must line up by position. Views are inflated once and then reused, so every
 * bind step resets each text and visibility it may change. Each child row shows rates, a date, a
 * name, a term or remaining amount, a badge and a progress ring, all taken from one item.
 */
package com.cytelio.app.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytelio.app.android.R;
import com.cytelio.app.android.helper.AppGlobal;
import com.cytelio.app.android.net.bean.ProjectTypeBean;
import com.cytelio.app.android.net.bean.TagBean;
import com.cytelio.app.android.net.bean.TagListBean;
import com.cytelio.app.android.utils.CommonUtil;
import com.cytelio.app.android.view.RoundProgressBar;

import java.util.ArrayList;
import java.util.List;

public class InvertExpandableListAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private List<TagListBean.Tag> mGroupData;
	/**
	 * Group layouts for the expanded and collapsed states; the five-argument constructor passes
	 * one layout for both.
	 */
	private int mExpandedGroupLayout;
	private int mCollapsedGroupLayout;
	private String[] mGroupFrom;
	private int[] mGroupTo;
	private List<ProjectTypeBean> mChildData;
	private int mChildLayout;
	/**
	 * Layout for a group's last child; the five-argument constructor passes the regular child
	 * layout here as well.
	 */
	private int mLastChildLayout;
	private String[] mChildFrom;
	private int[] mChildTo;
	private LayoutInflater mInflater;

	public InvertExpandableListAdapter(Context context, List<TagListBean.Tag> groupData,
			int groupLayout, List<ProjectTypeBean> childData, int childLayout) {
		this(context, groupData, groupLayout, groupLayout, childData,
				childLayout, childLayout);
	}

	public InvertExpandableListAdapter(Context context, List<TagListBean.Tag> groupData,
			int expandedGroupLayout, int collapsedGroupLayout,
			List<ProjectTypeBean> childData, int childLayout,
			int lastChildLayout) {
		mContext = context;
		mGroupData = groupData;
		mExpandedGroupLayout = expandedGroupLayout;
		mCollapsedGroupLayout = collapsedGroupLayout;
		mChildData = childData;
		mChildLayout = childLayout;
		mLastChildLayout = lastChildLayout;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mChildData.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Binds one item, taken as element childPosition of the items of child entry groupPosition,
	 * into a new or reused row; every lookup below repeats that path, so both indexes must be in
	 * range.
	 */
	@Override
	public View getChildView(final int groupPosition,final int childPosition,
			 boolean isLastChild, View convertView, ViewGroup parent) {
		View v;
		if (convertView == null) {
			v = newChildView(isLastChild, parent);
		} else {
			v = convertView;
		}

		TextView tvRate1 = (TextView) v.findViewById(R.id.tv_rate1);
		// The rate is held as a fraction and shown as a percentage, so 0.085 becomes 8.5 before
		// formatting.
		tvRate1.setText(CommonUtil.double2Str2(mChildData.get(groupPosition)
				.getItems().get(childPosition).getRate()*100));

		TextView tvAdd = (TextView) v.findViewById(R.id.tv_add);
		TextView tvRate2 = (TextView) v.findViewById(R.id.tv_rate2);
		TextView tvxiaohao = (TextView) v.findViewById(R.id.tv_percent);
		double addRate = mChildData.get(groupPosition).getItems()
				.get(childPosition).getAddRate();
		// The extra-rate fields show only for a positive value; zero or a negative value hides the
		// label, value and suffix. Both branches set visibility because the row may be a reused
		// one.
		if (addRate > 0) {
			tvRate2.setText(CommonUtil.double2Str2(addRate*100));
			tvAdd.setVisibility(View.VISIBLE);
			tvRate2.setVisibility(View.VISIBLE);
			tvxiaohao.setVisibility(View.VISIBLE);
		} else {
			tvAdd.setVisibility(View.GONE);
			tvRate2.setVisibility(View.GONE);
			tvxiaohao.setVisibility(View.GONE);
		}

		TextView tvdate = (TextView) v.findViewById(R.id.tv_date);
		tvdate.setText(CommonUtil.getDateString(mChildData.get(groupPosition)
				.getItems().get(childPosition).getPublishTime()));

		TextView tvInvertName = (TextView) v.findViewById(R.id.tv_invert_name);
		tvInvertName.setText(mChildData.get(groupPosition).getItems()
				.get(childPosition).getName());

		TextView tvTime = (TextView) v.findViewById(R.id.tv_invert_day);
		tvTime.setText(mChildData.get(groupPosition).getItems()
				.get(childPosition).getDeadline()
				+ "");
		
		TextView tvTimeUnit = (TextView) v.findViewById(R.id.tv_timeunit);
		tvTimeUnit.setText(mChildData.get(groupPosition).getItems()
				.get(childPosition).getRepayTimeUnit());

		TextView tvMoney = (TextView) v.findViewById(R.id.tv_invert_money);
		// Loan money is divided by 10000 before formatting, so 250000 is shown as 25.
		tvMoney.setText(CommonUtil.double2Str((mChildData.get(groupPosition)
				.getItems().get(childPosition).getLoanMoney() / 10000.0)));
		
		// When this item's id equals the globally selected id, the deadline slot is relabelled and
		// shows the remaining money with no time unit. Otherwise the label and unit are restored,
		// which undoes that change on a reused row.
		if (mChildData.get(groupPosition).getItems()
				.get(childPosition).getId().equals(AppGlobal.currentId)) {
			TextView tvDeadLine = (TextView) v
					.findViewById(R.id.tv_project_deadline);
			tvDeadLine.setText(R.string.can_invest_money);
			tvTime.setText(CommonUtil.double2Str(mChildData.get(groupPosition)
					.getItems().get(childPosition).getRestMoney()));
			tvTimeUnit.setVisibility(View.GONE);
		}else{
			((TextView) v.findViewById(R.id.tv_project_deadline)).setText(R.string.project_deadline);
			tvTimeUnit.setVisibility(View.VISIBLE);
		}

		ImageView ivXinshou = (ImageView) v.findViewById(R.id.iv_xinshou);
		// Hidden first so that a reused row does not keep the badge; it becomes visible only if
		// some tag has id "2".
		ivXinshou.setVisibility(View.INVISIBLE);
		ArrayList<TagBean> tags = mChildData.get(groupPosition).getItems()
				.get(childPosition).getTag();
		if (tags != null && tags.size() > 0) {
			for (TagBean tag : tags) {
				if (tag.getId().equals("2")) {
					ivXinshou.setVisibility(View.VISIBLE);
				}
			}
		}

		RoundProgressBar progress = (RoundProgressBar) v
				.findViewById(R.id.invert_child_progress);
		// Items waiting for fundraising show a text in the ring instead of progress; otherwise the
		// finish rate is scaled and truncated to an int, so 0.456 gives 45.
		if ("waiting_fundraising".equals(mChildData.get(groupPosition).getItems()
				.get(childPosition).getStatus())){
			progress.setTargetTxt(mContext.getResources().getString(R.string.will_start));
		}else{
			progress.setTargetProgress((int) (mChildData.get(groupPosition).getItems()
					.get(childPosition).getFinishRate() * 100));
		}

		
		return v;

	}

	/**
	 * Instantiates a new View for a child.
	 * 
	 * @param isLastChild
	 *            Whether or not this is the last child within the group.
	 * @param parent
	 *            The ViewGroup to which the new View is attached to.
	 * @return A new child View.
	 */
	public View newChildView(boolean isLastChild, ViewGroup parent) {
		// The layout is chosen only when a view is inflated; a reused convertView keeps whichever
		// layout it was created with.
		return mInflater
				.inflate((isLastChild) ? mLastChildLayout : mChildLayout,
						parent, false);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The count is the size of the items list at the same index in the child data; a group
		// index beyond that list throws instead of giving zero.
		return mChildData.get(groupPosition).getItems().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupData.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mGroupData.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View v;
		if (convertView == null) {
			// A reused view skips inflation, so it keeps the expanded or collapsed layout it was
			// created with.
			v = newGroupView(isExpanded, parent);
		} else {
			v = convertView;
		}
		TextView tvName = (TextView) v.findViewById(R.id.tv_groupname);
		tvName.setText(mGroupData.get(groupPosition).getName());
		return v;
	}

	public View newGroupView(boolean isExpanded, ViewGroup parent) {
		return mInflater.inflate(
				(isExpanded) ? mExpandedGroupLayout : mCollapsedGroupLayout,
				parent, false);
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
