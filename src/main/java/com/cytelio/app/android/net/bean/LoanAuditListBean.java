/*
 * Extends JsonBeanBase with a result_data list of LoanAuditBean entries.
 */
package com.cytelio.app.android.net.bean;

import java.util.ArrayList;

public class LoanAuditListBean extends JsonBeanBase {

	private ArrayList<LoanAuditBean> result_data;

	public ArrayList<LoanAuditBean> getResult_data() {
		return result_data;
	}
}
