/*
 * Extends JsonBeanBase with an items list of the nested Tag.
 */
package com.cytelio.app.android.net.bean;

import java.util.ArrayList;

public class TagListBean extends JsonBeanBase {

	private ArrayList<Tag> items;

	public ArrayList<Tag> getItems() {
		return items;
	}

	/**
	 * Same id and name as TagBean, but with setters, so code can build or change tags itself.
	 */
	public static class Tag {

		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
