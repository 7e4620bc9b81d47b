/*
 * Plain holder for one fund-record entry. Every field, money and balance included, is a string as
 * set, so any arithmetic or date formatting is left to the caller. balance has a setter but no
 * getter.
 */
package com.ixsara.bean;

/**
 * One entry of the user's fund records (MyTransactionRecordsActivity). action_name is "收入" for
 * income; addtime is in Unix seconds.
 */
public class MyTransactionRecordInfo {
	private String type;
	private String money;
	private String action_name;
	private String balance;
	private String remark;
	/**
	 * Seconds, not milliseconds: multiply by 1000 before building a java.util.Date, so "60"
	 * becomes 60000 ms.
	 */
	private String addtime;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getAction_name() {
		return action_name;
	}

	public void setAction_name(String action_name) {
		this.action_name = action_name;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
}
