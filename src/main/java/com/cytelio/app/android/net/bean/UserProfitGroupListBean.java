/*
 * Extends JsonBeanBase with an int total and a list of UserProfitGroupBean named group.
 */
package com.cytelio.app.android.net.bean;

import java.util.ArrayList;

public class UserProfitGroupListBean extends JsonBeanBase {

	private int total;
	private ArrayList<UserProfitGroupBean> group;

	public int getTotal() {
		return total;
	}

	public ArrayList<UserProfitGroupBean> getGroup() {
		return group;
	}
}
