/*
 * Extends JsonBeanBase with an int total and an items list of LoanInfoBean, stored independently.
 */
package com.cytelio.app.android.net.bean;

import java.util.ArrayList;

public class LoanListBean extends JsonBeanBase {

	private int total;
	private ArrayList<LoanInfoBean> items;

	public int getTotal() {
		return total;
	}

	public ArrayList<LoanInfoBean> getItems() {
		return items;
	}
}
