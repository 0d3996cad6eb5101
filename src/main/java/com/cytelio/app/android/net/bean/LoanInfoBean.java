/*
 * Holds one loan as listed: id, name, type, status and statusName strings, money and rate doubles,
 * an int deadline, a Date publishTime and a list of TagBean tags. It does not extend JsonBeanBase;
 * LoanListBean, InvertListBean.InvertInfo, UserInvestItemBean and UserProfitBean hold it, and
 * ProjectTypeBean.ProjectType extends it.
 */
package com.cytelio.app.android.net.bean;

import java.util.ArrayList;
import java.util.Date;

public class LoanInfoBean {

	private String id;
	private String name;
	private String type;
	private double rate;
	private double addRate;
	private double minInvestMoney;
	private double loanMoney;
	private double restMoney;
	private double finishRate;
	/**
	 * A bare count whose unit comes from repayTimeUnit.
	 */
	private int deadline;
	private String repayTimeUnit;
	private String status;
	private String statusName;
	private Date publishTime;
	/**
	 * Nothing in this class assigns the list, so it stays null unless filled from outside; check
	 * before iterating.
	 */
	private ArrayList<TagBean> tag;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public double getRate() {
		return rate;
	}

	public double getAddRate() {
		return addRate;
	}

	public double getMinInvestMoney() {
		return minInvestMoney;
	}

	public double getLoanMoney() {
		return loanMoney;
	}

	public double getRestMoney() {
		return restMoney;
	}

	public double getFinishRate() {
		return finishRate;
	}

	public int getDeadline() {
		return deadline;
	}

	public String getRepayTimeUnit() {
		return repayTimeUnit;
	}

	public String getStatus() {
		return status;
	}

	public String getStatusName() {
		return statusName;
	}

	public Date getPublishTime() {
		return publishTime;
	}

	public ArrayList<TagBean> getTag() {
		return tag;
	}
}
