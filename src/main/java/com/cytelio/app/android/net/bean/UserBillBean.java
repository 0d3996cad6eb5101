/*
 * One bill entry: time and type strings, an int change, and money, balance and current deposit
 * money and interest as doubles.
 */
package com.cytelio.app.android.net.bean;

public class UserBillBean {

	/**
	 * Time is kept as text, unlike the Date fields in other beans here.
	 */
	private String time;
	private String typeId;
	private String typeName;
	private int change;
	private double money;
	private double balance;
	private double currentDepositMoney;
	private double currentDepositInterest;

	public String getTime() {
		return time;
	}

	public String getTypeId() {
		return typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public int getChange() {
		return change;
	}

	public double getMoney() {
		return money;
	}

	public double getBalance() {
		return balance;
	}

	public double getCurrentDepositMoney() {
		return currentDepositMoney;
	}

	public double getCurrentDepositInterest() {
		return currentDepositInterest;
	}
}
