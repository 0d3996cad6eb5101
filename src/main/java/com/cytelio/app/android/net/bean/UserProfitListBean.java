/*
 * Extends JsonBeanBase with an int total and a flat items list of UserProfitBean, without groups.
 */
package com.cytelio.app.android.net.bean;

import java.util.ArrayList;

public class UserProfitListBean extends JsonBeanBase {

	private int total;
	private ArrayList<UserProfitBean> items;

	public int getTotal() {
		return total;
	}

	public ArrayList<UserProfitBean> getItems() {
		return items;
	}
}
