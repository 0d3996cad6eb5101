/*
 * Holds one double interest; it does not extend JsonBeanBase.
 */
package com.cytelio.app.android.net.bean;

public class UserCurrentDepositInterestBean {

	private double interest;

	public double getInterest() {
		return interest;
	}
}
