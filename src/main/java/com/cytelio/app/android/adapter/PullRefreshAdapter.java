/*
 * Adapts a list whose row views are all built by a caller-supplied callback, which receives the
 * row position, the reusable view and the parent. The adapter itself only counts rows and returns
 * items by position, and can optionally place two items in one row.
 */
package com.cytelio.app.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class PullRefreshAdapter<T> extends BaseAdapter {
	private ArrayList<T> arraylist;
	private PullRefreshAdapterInterface mCallBack;
	private int multiple = 0;

	public PullRefreshAdapter(Context context, ArrayList<T> arraylist,
			PullRefreshAdapterInterface callback) {
		this.arraylist = arraylist;
		this.mCallBack = callback;
	}

	public PullRefreshAdapter(Context context, ArrayList<T> arraylist,
			PullRefreshAdapterInterface callback, int multiple) {
		this.arraylist = arraylist;
		this.mCallBack = callback;
		this.multiple = multiple;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mCallBack.getView(position, convertView, parent);
	}

	/**
	 * With 5 items and multiple 2 this returns (5+1)/2 = 3, and with 4 items it returns 2. Any
	 * other multiple, including the default 0, gives the plain size, and a null list gives 0.
	 */
	@Override
	public int getCount() {
		// With multiple == 2 two items share one row, rounding up for an odd count
		return arraylist == null ? 0
				: multiple == 2
						&& arraylist.size() % 2 == 0 ? arraylist.size()
						/ multiple
						: multiple == 2 && arraylist.size() % 2 != 0 ? (arraylist
								.size() + 1) / multiple : arraylist.size();
	}

	@Override
	public Object getItem(int position) {
		return arraylist.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	public interface PullRefreshAdapterInterface {
		public View getView(int position, View convertView, ViewGroup parent);
	}

}
