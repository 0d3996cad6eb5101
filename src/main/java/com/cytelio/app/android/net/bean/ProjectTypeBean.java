/*
 * One project type group: an id, a name and a list of ProjectType loans.
 */
package com.cytelio.app.android.net.bean;

import java.util.ArrayList;

public class ProjectTypeBean {

	private String projectTypeId;
	private String projectTypeName;
	private ArrayList<ProjectType> items;

	public String getProjectTypeId() {
		return projectTypeId;
	}

	public String getProjectTypeName() {
		return projectTypeName;
	}

	public ArrayList<ProjectType> getItems() {
		return items;
	}

	/**
	 * Adds nothing to LoanInfoBean; it only gives the group's items a type of their own.
	 */
	public static class ProjectType extends LoanInfoBean {
	}
}
