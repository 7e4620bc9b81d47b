/*
 * Plain holder for one loan record. The rate, the period and the minimum amount stay as text
 * exactly as set, so any parsing or formatting is the caller's job. account can be set but has no
 * getter.
 */
package com.ixsara.bean;

/**
 * One loan of the investment list (InvestmentFragment). borrow_account_scale is the percentage
 * already subscribed; 100 or more means the loan is full.
 */
public class InvestmentInfo {
	private String borrow_nid;
	private String account;
	private String name;
	/**
	 * Stored unparsed; a value that is not numeric passes through here unchanged.
	 */
	private String borrow_apr;
	private String borrow_period_name;
	private String lowest_account;
	private String status_type_name;
	/**
	 * A double that starts at 0.0, so an unset loan reads as nothing subscribed. For example, 99.9
	 * is still open, while 100.0 and 105.5 both count as full.
	 */
	private double borrow_account_scale;

	public String getBorrow_nid() {
		return borrow_nid;
	}

	public void setBorrow_nid(String borrow_nid) {
		this.borrow_nid = borrow_nid;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBorrow_apr() {
		return borrow_apr;
	}

	public void setBorrow_apr(String borrow_apr) {
		this.borrow_apr = borrow_apr;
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

	public String getStatus_type_name() {
		return status_type_name;
	}

	public void setStatus_type_name(String status_type_name) {
		this.status_type_name = status_type_name;
	}

	public double getBorrow_account_scale() {
		return borrow_account_scale;
	}

	public void setBorrow_account_scale(double borrow_account_scale) {
		this.borrow_account_scale = borrow_account_scale;
	}
}
