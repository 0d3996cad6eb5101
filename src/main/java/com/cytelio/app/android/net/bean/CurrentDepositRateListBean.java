/*
 * Extends JsonBeanBase with an items list of CurrentDepositRateBean, each carrying a single rate.
 */
package com.cytelio.app.android.net.bean;

import java.util.ArrayList;

public class CurrentDepositRateListBean extends JsonBeanBase {

	private ArrayList<CurrentDepositRateBean> items;

	public ArrayList<CurrentDepositRateBean> getItems() {
		return items;
	}
}
