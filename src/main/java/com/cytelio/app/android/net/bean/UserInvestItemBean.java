/*
 * One investment: id, Date time, invested money, earned and pending interest and coupon income as
 * doubles, and the LoanInfoBean it went into.
 */
package com.cytelio.app.android.net.bean;

import java.util.Date;

public class UserInvestItemBean {

	private String id;
	private Date time;
	private double investMoney;
	private double interest;
	private double couponIncome;
	/**
	 * waitInterest and waitCouponIncome are stored apart from interest and couponIncome; nothing
	 * here adds them.
	 */
	private double waitInterest;
	private double waitCouponIncome;
	private LoanInfoBean loan;

	public String getId() {
		return id;
	}

	public Date getTime() {
		return time;
	}

	public double getInvestMoney() {
		return investMoney;
	}

	public double getInterest() {
		return interest;
	}

	public double getCouponIncome() {
		return couponIncome;
	}

	public double getWaitInterest() {
		return waitInterest;
	}

	public double getWaitCouponIncome() {
		return waitCouponIncome;
	}

	public LoanInfoBean getLoan() {
		return loan;
	}
}
