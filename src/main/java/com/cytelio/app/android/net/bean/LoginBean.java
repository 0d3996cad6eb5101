/*
 * Extends JsonBeanBase with a user's id, mobileNumber, username and realName strings; compare
 * RegisterForMobBean, which names the phone field mobile_number.
 */
package com.cytelio.app.android.net.bean;

public class LoginBean extends JsonBeanBase {

	private String id;
	private String mobileNumber;
	private String username;
	private String realName;

	public String getId() {
		return id;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public String getUsername() {
		return username;
	}

	public String getRealName() {
		return realName;
	}
}
