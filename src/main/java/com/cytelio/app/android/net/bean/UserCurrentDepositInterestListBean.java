/*
 * Extends JsonBeanBase with an items list of UserCurrentDepositInterestBean, each a single
 * interest.
 */
package com.cytelio.app.android.net.bean;

import java.util.ArrayList;

public class UserCurrentDepositInterestListBean extends JsonBeanBase {

	private ArrayList<UserCurrentDepositInterestBean> items;

	public ArrayList<UserCurrentDepositInterestBean> getItems() {
		return items;
	}
}
