/*
 * Holds profession, companySize, job and unitArea, all strings with getters only; UserInfoBean
 * carries it as finance.
 */
package com.cytelio.app.android.net.bean;

public class UserFinanceInfoBean {

	private String profession;
	private String companySize;
	private String job;
	private String unitArea;

	public String getProfession() {
		return profession;
	}

	public String getCompanySize() {
		return companySize;
	}

	public String getJob() {
		return job;
	}

	public String getUnitArea() {
		return unitArea;
	}
}
