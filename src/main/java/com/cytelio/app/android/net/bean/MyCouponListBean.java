/*
 * Extends JsonBeanBase with an int total and an items list of MyCouponBean.
 */
package com.cytelio.app.android.net.bean;

import java.util.ArrayList;

public class MyCouponListBean extends JsonBeanBase {

	private int total;
	private ArrayList<MyCouponBean> items;

	public int getTotal() {
		return total;
	}

	public ArrayList<MyCouponBean> getItems() {
		return items;
	}
}
