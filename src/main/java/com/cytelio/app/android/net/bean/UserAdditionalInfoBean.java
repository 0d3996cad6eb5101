/*
 * Holds degree, marriageInfo, hasHouse and hasCar, all as strings, so the yes/no fields are text
 * rather than booleans.
 */
package com.cytelio.app.android.net.bean;

public class UserAdditionalInfoBean {

	private String degree;
	private String marriageInfo;
	private String hasHouse;
	private String hasCar;

	public String getDegree() {
		return degree;
	}

	public String getMarriageInfo() {
		return marriageInfo;
	}

	public String getHasHouse() {
		return hasHouse;
	}

	public String getHasCar() {
		return hasCar;
	}
}
