/*
 * Extends JsonBeanBase with currentDepositMoney and currentDepositInterest as doubles, the same
 * pair that UserAccountBean and UserBillBean carry.
 */
package com.cytelio.app.android.net.bean;

public class UserMoneyBean extends JsonBeanBase {

	private double currentDepositMoney;
	private double currentDepositInterest;

	public double getCurrentDepositMoney() {
		return currentDepositMoney;
	}

	public double getCurrentDepositInterest() {
		return currentDepositInterest;
	}
}
