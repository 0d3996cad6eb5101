/*
 * Same shape as CurrentDepoistTotalBean: JsonBeanBase plus one double interestTotal.
 */
package com.cytelio.app.android.net.bean;

public class CurrentDepositSysTotalBean extends JsonBeanBase {

	private double interestTotal;

	public double getInterestTotal() {
		return interestTotal;
	}
}
