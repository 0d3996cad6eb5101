/*
 * Holds one bank card's id, number, type and pic strings plus a checked flag, the only field this
 * class lets code change after the object exists.
 */
package com.cytelio.app.android.net.bean;

public class BankCardBean {

	private String cardId;
	private String number;
	private String type;
	private String pic;
	private boolean checked;

	public String getCardId() {
		return cardId;
	}

	public String getNumber() {
		return number;
	}

	public String getType() {
		return type;
	}

	public String getPic() {
		return pic;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
