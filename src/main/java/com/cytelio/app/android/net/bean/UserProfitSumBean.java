/*
 * Extends JsonBeanBase with corpus, interest and couponIncome as doubles, the same three amounts
 * each UserProfitBean holds.
 */
package com.cytelio.app.android.net.bean;

public class UserProfitSumBean extends JsonBeanBase {

	private double corpus;
	private double interest;
	private double couponIncome;

	public double getCorpus() {
		return corpus;
	}

	public double getInterest() {
		return interest;
	}

	public double getCouponIncome() {
		return couponIncome;
	}
}
