/*
 * Holds one investment's detail values: a tender count as an int, and the rate, period, amounts,
 * times and style values as strings. It is not Parcelable and declares no constructor, so it is
 * built with the implicit no-argument constructor. Its setters then fill it, and every field is
 * null or 0 until set.
 */
package com.ixsara.bean;

public class InvestmentDetailsInfo {
	/**
	 * The only numeric field, so it reads 0 rather than null when never set.
	 */
	private int tender_counts;

	private String borrow_apr;
	private String style_nid;
	private String name;
	private String verify_time;
	private String borrow_period_name;
	/**
	 * This and the other amounts, such as account and borrow_account_wait, are strings. Comparing
	 * or summing them needs parsing first, and a null value must be handled before that.
	 */
	private String lowest_account;

	private String account;
	private String borrow_account_wait;
	private String style_name;

	private String tender_time;
	private String tender_dist;
	private String award_account;

	public int getTender_counts() {
		return tender_counts;
	}

	public void setTender_counts(int tender_counts) {
		this.tender_counts = tender_counts;
	}

	public String getBorrow_apr() {
		return borrow_apr;
	}

	public void setBorrow_apr(String borrow_apr) {
		this.borrow_apr = borrow_apr;
	}

	public String getStyle_nid() {
		return style_nid;
	}

	public void setStyle_nid(String style_nid) {
		this.style_nid = style_nid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVerify_time() {
		return verify_time;
	}

	public void setVerify_time(String verify_time) {
		this.verify_time = verify_time;
	}

	public String getBorrow_period_name() {
		return borrow_period_name;
	}

	public void setBorrow_period_name(String borrow_period_name) {
		this.borrow_period_name = borrow_period_name;
	}

	public String getLowest_account() {
		return lowest_account;
	}

	public void setLowest_account(String lowest_account) {
		this.lowest_account = lowest_account;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getBorrow_account_wait() {
		return borrow_account_wait;
	}

	public void setBorrow_account_wait(String borrow_account_wait) {
		this.borrow_account_wait = borrow_account_wait;
	}

	public String getStyle_name() {
		return style_name;
	}

	public void setStyle_name(String style_name) {
		this.style_name = style_name;
	}

	public String getTender_time() {
		return tender_time;
	}

	public void setTender_time(String tender_time) {
		this.tender_time = tender_time;
	}

	public String getTender_dist() {
		return tender_dist;
	}

	public void setTender_dist(String tender_dist) {
		this.tender_dist = tender_dist;
	}

	public String getAward_account() {
		return award_account;
	}

	public void setAward_account(String award_account) {
		this.award_account = award_account;
	}
}
