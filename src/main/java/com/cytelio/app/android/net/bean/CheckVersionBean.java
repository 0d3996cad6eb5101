/*
 * Adds version data to JsonBeanBase: versionCode as an int, which callers can compare numerically,
 * while versionName, both descriptions, isOptional and updatePath are plain strings.
 */
package com.cytelio.app.android.net.bean;

public class CheckVersionBean extends JsonBeanBase {

	private int versionCode;
	private String versionName;
	private String versionDesc;
	private String bugDesc;
	private String isOptional;
	private String updatePath;

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getVersionDesc() {
		return versionDesc;
	}

	public String getBugDesc() {
		return bugDesc;
	}

	public String getIsOptional() {
		return isOptional;
	}

	public String getUpdatePath() {
		return updatePath;
	}
}
