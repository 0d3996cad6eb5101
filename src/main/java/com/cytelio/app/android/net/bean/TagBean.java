/*
 * Holds one tag's id and name strings; LoanInfoBean lists these.
 */
package com.cytelio.app.android.net.bean;

public class TagBean {

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
