/*
 * Holds one tender record: the amount as a double, and the time, type and user name as strings. It
 * is not Parcelable, and it starts with null strings and a 0 amount.
 */
package com.ixsara.bean;

public class InvestmentRecordInfo {
	/**
	 * Stored as a double, so sums over many records can show binary rounding unless formatted.
	 */
	private double account; //投标金额
	private String addtime; //投标时间

	private String tender_type; //匿名投标
	private String username;//用户名

	public double getAccount() {
		return account;
	}

	public void setAccount(double account) {
		this.account = account;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getTender_type() {
		return tender_type;
	}

	public void setTender_type(String tender_type) {
		this.tender_type = tender_type;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
