/*
 * Extends JsonBeanBase with a list of ProjectTypeBean groups, each holding its loans.
 */
package com.cytelio.app.android.net.bean;

import java.util.ArrayList;

public class LoanListByGroupBean extends JsonBeanBase {

	private ArrayList<ProjectTypeBean> result_data;

	public ArrayList<ProjectTypeBean> getResult_data() {
		return result_data;
	}
}
