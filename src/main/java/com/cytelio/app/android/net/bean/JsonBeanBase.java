/*
 * Base of the reply beans here, holding result_code and result_desc strings; unlike subclass
 * fields, both have setters, so code can fill them.
 */
package com.cytelio.app.android.net.bean;

public class JsonBeanBase {

	private String result_code;
	private String result_desc;

	public String getResult_code() {
		return result_code;
	}

	public void setResult_code(String result_code) {
		this.result_code = result_code;
	}

	public String getResult_desc() {
		return result_desc;
	}

	public void setResult_desc(String result_desc) {
		this.result_desc = result_desc;
	}
}
