/*
 * Extends JsonBeanBase with one boolean reg, read through isReg.
 */
package com.cytelio.app.android.net.bean;

public class UserIsRegBean extends JsonBeanBase {

	private boolean reg;

	public boolean isReg() {
		return reg;
	}
}
