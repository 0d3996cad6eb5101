/*
 * Extends JsonBeanBase with one user's account figures as doubles (balance, usable and frozen
 * money, received and pending interest and coupon income, pending corpus, current deposit money
 * and interest) plus realName, mobileNumber and hfAccount strings.
 */
package com.cytelio.app.android.net.bean;

public class UserAccountBean extends JsonBeanBase {

	/**
	 * No relation among balance, usableMoney and frozenMoney is computed here; each is stored as
	 * given.
	 */
	private double balance;
	private double usableMoney;
	private double frozenMoney;
	/**
	 * recvInterest and unrecvInterest are separate fields; no total of the two is kept here.
	 */
	private double recvInterest;
	private double couponIncome;
	private double unrecvInterest;
	private double waitCouponIncome;
	private double unrecvCorpus;
	private double currentDepositMoney;
	private double currentDepositInterest;
	private String realName;
	private String mobileNumber;
	private String hfAccount;

	public double getBalance() {
		return balance;
	}

	public double getUsableMoney() {
		return usableMoney;
	}

	public double getFrozenMoney() {
		return frozenMoney;
	}

	public double getRecvInterest() {
		return recvInterest;
	}

	public double getCouponIncome() {
		return couponIncome;
	}

	public double getUnrecvInterest() {
		return unrecvInterest;
	}

	public double getWaitCouponIncome() {
		return waitCouponIncome;
	}

	public double getUnrecvCorpus() {
		return unrecvCorpus;
	}

	public double getCurrentDepositMoney() {
		return currentDepositMoney;
	}

	public double getCurrentDepositInterest() {
		return currentDepositInterest;
	}

	public String getRealName() {
		return realName;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public String getHfAccount() {
		return hfAccount;
	}
}
