/*
 * Holds one audit entry: id, name and auditor strings and a Date time; it does not extend
 * JsonBeanBase.
 */
package com.cytelio.app.android.net.bean;

import java.util.Date;

public class LoanAuditBean {

	private String id;
	private String name;
	private String auditor;
	private Date time;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAuditor() {
		return auditor;
	}

	public Date getTime() {
		return time;
	}
}
