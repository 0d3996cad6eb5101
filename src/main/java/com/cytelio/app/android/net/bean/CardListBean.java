/*
 * Extends JsonBeanBase with a list of BankCardBean under items.
 */
package com.cytelio.app.android.net.bean;

import java.util.ArrayList;

public class CardListBean extends JsonBeanBase {

	private ArrayList<BankCardBean> items;

	public ArrayList<BankCardBean> getItems() {
		return items;
	}
}
