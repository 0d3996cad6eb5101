/*
 * Adds to JsonBeanBase's result code and description a list of BannerBean entries.
 */
package com.cytelio.app.android.net.bean;

import java.util.ArrayList;

public class BannerListBean extends JsonBeanBase {

	private ArrayList<BannerBean> result_data;

	public ArrayList<BannerBean> getResult_data() {
		return result_data;
	}
}
