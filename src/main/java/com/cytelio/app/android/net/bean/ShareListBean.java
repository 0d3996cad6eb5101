/*
 * Extends JsonBeanBase with an items list of ShareItemBean.
 */
package com.cytelio.app.android.net.bean;

import java.util.ArrayList;

public class ShareListBean extends JsonBeanBase {

	private ArrayList<ShareItemBean> items;

	public ArrayList<ShareItemBean> getItems() {
		return items;
	}
}
