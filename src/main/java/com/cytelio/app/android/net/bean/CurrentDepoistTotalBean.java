/*
 * Extends JsonBeanBase with one double, interestTotal, read through its getter.
 */
package com.cytelio.app.android.net.bean;

public class CurrentDepoistTotalBean extends JsonBeanBase {

	private double interestTotal;

	public double getInterestTotal() {
		return interestTotal;
	}
}
