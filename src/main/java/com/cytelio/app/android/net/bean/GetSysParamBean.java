/*
 * Extends JsonBeanBase with system parameters: four strings (update url, current id, service root,
 * site phone) and withdrawFee, held as a float rather than a double.
 */
package com.cytelio.app.android.net.bean;

public class GetSysParamBean extends JsonBeanBase {

	private String updateUrl;
	private float withdrawFee;
	private String currentId;
	private String wdbSvcRoot;
	private String sitePhone;

	public String getUpdateUrl() {
		return updateUrl;
	}

	public float getWithdrawFee() {
		return withdrawFee;
	}

	public String getCurrentId() {
		return currentId;
	}

	public String getWdbSvcRoot() {
		return wdbSvcRoot;
	}

	public String getSitePhone() {
		return sitePhone;
	}
}
