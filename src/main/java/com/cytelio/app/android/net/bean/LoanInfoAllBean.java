/*
 * Extends JsonBeanBase with the full detail of one loan: ids, type name and three descriptions as
 * strings, amounts and rates as doubles, deadline and investor count as ints, status as a string
 * and publishTime as a Date. It overlaps LoanInfoBean, but neither class extends the other.
 */
package com.cytelio.app.android.net.bean;

import java.util.Date;

public class LoanInfoAllBean extends JsonBeanBase {

	private String id;
	private String userId;
	private String realUserId;
	private String typeName;
	private String description;
	private String lawDescription;
	private String riskDescription;
	private double loanMoney;
	/**
	 * canInvestMoney is stored apart from loanMoney; nothing here derives one from the other.
	 */
	private double canInvestMoney;
	private double minInvestMoney;
	private double finishRate;
	private double rate;
	private double addRate;
	/**
	 * A bare count; its unit is given separately by repayTimeUnit, so the two must be read
	 * together.
	 */
	private int deadline;
	private String repayTimeUnit;
	private int investorNum;
	private String status;
	private Date publishTime;

	public String getId() {
		return id;
	}

	public String getUserId() {
		return userId;
	}

	public String getRealUserId() {
		return realUserId;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getDescription() {
		return description;
	}

	public String getLawDescription() {
		return lawDescription;
	}

	public String getRiskDescription() {
		return riskDescription;
	}

	public double getLoanMoney() {
		return loanMoney;
	}

	public double getCanInvestMoney() {
		return canInvestMoney;
	}

	public double getMinInvestMoney() {
		return minInvestMoney;
	}

	public double getFinishRate() {
		return finishRate;
	}

	public double getRate() {
		return rate;
	}

	public double getAddRate() {
		return addRate;
	}

	public int getDeadline() {
		return deadline;
	}

	public String getRepayTimeUnit() {
		return repayTimeUnit;
	}

	public int getInvestorNum() {
		return investorNum;
	}

	public String getStatus() {
		return status;
	}

	public Date getPublishTime() {
		return publishTime;
	}
}
