/*
 * Holds a groupName with its list of UserProfitBean items; it does not extend JsonBeanBase.
 */
package com.cytelio.app.android.net.bean;

import java.util.ArrayList;

public class UserProfitGroupBean {

	private String groupName;
	private ArrayList<UserProfitBean> items;

	public String getGroupName() {
		return groupName;
	}

	public ArrayList<UserProfitBean> getItems() {
		return items;
	}
}
