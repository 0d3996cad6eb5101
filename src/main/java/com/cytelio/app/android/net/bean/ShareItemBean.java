/*
 * Holds one share entry's text and url strings, getters only.
 */
package com.cytelio.app.android.net.bean;

public class ShareItemBean {

	private String text;
	private String url;

	public String getText() {
		return text;
	}

	public String getUrl() {
		return url;
	}
}
