/*
 * Like LoginBean, adds id, username, realName and a phone string, but that field is named
 * mobile_number instead of mobileNumber.
 */
package com.cytelio.app.android.net.bean;

public class RegisterForMobBean extends JsonBeanBase {

	private String id;
	private String mobile_number;
	private String username;
	private String realName;

	public String getId() {
		return id;
	}

	public String getMobile_number() {
		return mobile_number;
	}

	public String getUsername() {
		return username;
	}

	public String getRealName() {
		return realName;
	}
}
