/*
 * Extends JsonBeanBase with an int total and an items list of UserBillBean.
 */
package com.cytelio.app.android.net.bean;

import java.util.ArrayList;

public class UserBillListBean extends JsonBeanBase {

	private int total;
	private ArrayList<UserBillBean> items;

	public int getTotal() {
		return total;
	}

	public ArrayList<UserBillBean> getItems() {
		return items;
	}
}
