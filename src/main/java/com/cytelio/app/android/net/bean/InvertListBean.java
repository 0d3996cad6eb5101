/*
 * Extends JsonBeanBase with an int total and a list of InvertInfo records, each linking a User, an
 * invested amount as a double, a Date and a LoanInfoBean.
 */
package com.cytelio.app.android.net.bean;

import java.util.ArrayList;
import java.util.Date;

public class InvertListBean extends JsonBeanBase {

	private int total;
	private ArrayList<InvertInfo> items;

	public int getTotal() {
		return total;
	}

	public ArrayList<InvertInfo> getItems() {
		return items;
	}

	public static class InvertInfo {

		private User user;
		private double investMoney;
		private Date time;
		private LoanInfoBean loan;

		public User getUser() {
			return user;
		}

		public double getInvestMoney() {
			return investMoney;
		}

		public Date getTime() {
			return time;
		}

		public LoanInfoBean getLoan() {
			return loan;
		}
	}

	/**
	 * Nested user holding only a mobile number string.
	 */
	public static class User {

		private String mobileNumber;

		public String getMobileNumber() {
			return mobileNumber;
		}
	}
}
