/*
 * Holds one picture url string, read through getPicUrl only.
 */
package com.cytelio.app.android.net.bean;

public class BannerBean {

	private String picUrl;

	public String getPicUrl() {
		return picUrl;
	}
}
