/*
 * Extends JsonBeanBase with a CouponTypeBean items list and a separate int total, which need not
 * match its size.
 */
package com.cytelio.app.android.net.bean;

import java.util.ArrayList;

public class CouponTypeListBean extends JsonBeanBase {

	private int total;
	private ArrayList<CouponTypeBean> items;

	public int getTotal() {
		return total;
	}

	public ArrayList<CouponTypeBean> getItems() {
		return items;
	}
}
