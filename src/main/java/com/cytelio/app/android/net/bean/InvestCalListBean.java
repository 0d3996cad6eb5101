/*
 * Extends JsonBeanBase with a result_data list of InvestCal rows, each giving a period as text and
 * its corpus and interest as doubles.
 */
package com.cytelio.app.android.net.bean;

import java.util.ArrayList;

public class InvestCalListBean extends JsonBeanBase {

	private ArrayList<InvestCal> result_data;

	public ArrayList<InvestCal> getResult_data() {
		return result_data;
	}

	public static class InvestCal {

		private String period;
		private double corpus;
		private double interest;

		public String getPeriod() {
			return period;
		}

		public double getCorpus() {
			return corpus;
		}

		public double getInterest() {
			return interest;
		}
	}
}
