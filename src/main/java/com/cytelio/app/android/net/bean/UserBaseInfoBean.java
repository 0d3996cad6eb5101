/*
 * Holds realname and birthday as a Date; note the lower-case n in realname.
 */
package com.cytelio.app.android.net.bean;

import java.util.Date;

public class UserBaseInfoBean {

	private String realname;
	private Date birthday;

	public String getRealname() {
		return realname;
	}

	public Date getBirthday() {
		return birthday;
	}
}
