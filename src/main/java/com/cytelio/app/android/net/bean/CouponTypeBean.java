/*
 * Holds one coupon type: id, name and description strings plus an int num, each exposed by a
 * getter only.
 */
package com.cytelio.app.android.net.bean;

public class CouponTypeBean {

	private String typeId;
	private String typeName;
	private String description;
	private int num;

	public String getTypeId() {
		return typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getDescription() {
		return description;
	}

	public int getNum() {
		return num;
	}
}
