/*
 * Adds to JsonBeanBase's result code and description a list of AuditPics, each holding a title, a
 * date and a url, all kept as strings.
 */
package com.cytelio.app.android.net.bean;

import java.util.ArrayList;

public class AuditItemBean extends JsonBeanBase {

	private ArrayList<AuditPics> result_data;

	public ArrayList<AuditPics> getResult_data() {
		return result_data;
	}

	public static class AuditPics {

		private String title;
		private String date;
		private String url;

		public String getTitle() {
			return title;
		}

		public String getDate() {
			return date;
		}

		public String getUrl() {
			return url;
		}
	}
}
