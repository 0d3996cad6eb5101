/*
 * Pairs a groupName and a groupItem flag with one UserProfitBean; unlike the reply beans, every
 * field has a setter, so code builds these itself. The flag's setter is named setIsGroupItem.
 */
package com.cytelio.app.android.net.bean;

public class UserPorfitWrapper {

	private String groupName;
	private boolean groupItem;
	private UserProfitBean userProfitBean;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public boolean isGroupItem() {
		return groupItem;
	}

	public void setIsGroupItem(boolean groupItem) {
		this.groupItem = groupItem;
	}

	public UserProfitBean getUserProfitBean() {
		return userProfitBean;
	}

	public void setUserProfitBean(UserProfitBean userProfitBean) {
		this.userProfitBean = userProfitBean;
	}
}
