/*
 * Extends JsonBeanBase with one string, investId, read through its getter.
 */
package com.cytelio.app.android.net.bean;

public class InvestBean extends JsonBeanBase {

	private String investId;

	public String getInvestId() {
		return investId;
	}
}
