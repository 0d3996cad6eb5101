/*
 * One coupon: money, name and status as strings and generateTime and deadLine as Dates; money,
 * being text, must be parsed before any arithmetic.
 */
package com.cytelio.app.android.net.bean;

import java.util.Date;

public class MyCouponBean {

	private String money;
	private String name;
	private Date generateTime;
	private Date deadLine;
	private String status;

	public String getMoney() {
		return money;
	}

	public String getName() {
		return name;
	}

	public Date getGenerateTime() {
		return generateTime;
	}

	public Date getDeadLine() {
		return deadLine;
	}

	public String getStatus() {
		return status;
	}
}
