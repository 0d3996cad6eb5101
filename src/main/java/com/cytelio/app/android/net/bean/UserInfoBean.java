/*
 * Extends JsonBeanBase with a user's details in three nested beans, base, additional and finance,
 * each read through its own getter.
 */
package com.cytelio.app.android.net.bean;

public class UserInfoBean extends JsonBeanBase {

	private UserBaseInfoBean base;
	private UserAdditionalInfoBean additional;
	private UserFinanceInfoBean finance;

	public UserBaseInfoBean getBase() {
		return base;
	}

	public UserAdditionalInfoBean getAdditional() {
		return additional;
	}

	public UserFinanceInfoBean getFinance() {
		return finance;
	}
}
