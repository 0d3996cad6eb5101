/*
 * Holds one double rate; it does not extend JsonBeanBase.
 */
package com.cytelio.app.android.net.bean;

public class CurrentDepositRateBean {

	private double rate;

	public double getRate() {
		return rate;
	}
}
