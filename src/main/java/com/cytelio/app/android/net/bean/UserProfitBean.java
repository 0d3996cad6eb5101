/*
 * One profit entry: the LoanInfoBean it comes from, corpus, interest and coupon income as doubles,
 * an int period, and repayDay and status as strings.
 */
package com.cytelio.app.android.net.bean;

public class UserProfitBean {

	private LoanInfoBean loan;
	private double corpus;
	private double interest;
	private double couponIncome;
	private String repayDay;
	private int period;
	private String status;

	public LoanInfoBean getLoan() {
		return loan;
	}

	public double getCorpus() {
		return corpus;
	}

	public double getInterest() {
		return interest;
	}

	public double getCouponIncome() {
		return couponIncome;
	}

	public String getRepayDay() {
		return repayDay;
	}

	public int getPeriod() {
		return period;
	}

	public String getStatus() {
		return status;
	}
}
