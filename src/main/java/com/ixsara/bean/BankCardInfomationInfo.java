/*
 * Plain holder for one bank-card record, with no logic. Every field has a setter, but only
 * is_default, bank_name, bank_full_url and card_id have getters to read them back.
 */
package com.ixsara.bean;

/**
 * One bank card of the user's card list (BankCardInfomationActivity). The fields follow the
 * JSON keys; is_default is 1 for the default card.
 */
public class BankCardInfomationInfo {
	/**
	 * An int that starts at 0, so a card whose flag is never set reads as not the default.
	 */
	private int is_default;
	private int id;
	private String bank_name;
	private String realname;
	private String account;
	private String bank_full_url;
	private String ExpressFlag;
	/**
	 * Held as text, separate from the numeric id above.
	 */
	private String card_id;

	public int getIs_default() {
		return is_default;
	}

	public void setIs_default(int is_default) {
		this.is_default = is_default;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBank_name() {
		return bank_name;
	}

	public void setBank_name(String bank_name) {
		this.bank_name = bank_name;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getBank_full_url() {
		return bank_full_url;
	}

	public void setBank_full_url(String bank_full_url) {
		this.bank_full_url = bank_full_url;
	}

	public void setExpressFlag(String ExpressFlag) {
		this.ExpressFlag = ExpressFlag;
	}

	public String getCard_id() {
		return card_id;
	}

	public void setCard_id(String card_id) {
		this.card_id = card_id;
	}
}
