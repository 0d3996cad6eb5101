/*
 * Extends JsonBeanBase with an int total and an items list of UserInvestItemBean.
 */
package com.cytelio.app.android.net.bean;

import java.util.ArrayList;

public class UserInvestListBean extends JsonBeanBase {

	private int total;
	private ArrayList<UserInvestItemBean> items;

	public int getTotal() {
		return total;
	}

	public ArrayList<UserInvestItemBean> getItems() {
		return items;
	}
}
