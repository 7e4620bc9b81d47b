/*
 * Holds one creditor-transfer record and makes it a Parcelable so Android can pass it between
 * components. writeToParcel flattens the twelve fields in a fixed sequence of strings, ints and
 * doubles. The Parcel constructor, reached through CREATOR, reads them back in that same sequence.
 * The getters and setters only read and assign fields, with no checks or conversion.
 */
package com.ixsara.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CreditorInfo implements Parcelable {
		/**
		 * "borrow_name": "NZTYH-XINSHOUTOUZI", //项目名称
		"change_period": 28, //变现期数
		"recover_account_capital_wait": "633.29", //可变现金额
		"recover_account_interest_wait": "8.71", //待收利息
		"borrow_apr": "9.9", //年利率
		"borrow_period": 2, //总期数
		"change_account": 641.9365000000001, //挂售金额
		"change_username": "...", //变现人
		"change_status": "售出", //变现标的状态
		"borrow_nid": "NZTYH-XINSHOUTOUZI", //标的标号
		"tender_id": "8625361", //投标 ID
		"recover_account_wait": 642 //待收总额
		 */
	private String borrow_name;
	private int change_period;
	/**
	 * The money amounts are doubles, so they carry binary rounding, as the sample value
	 * 641.9365000000001 shows; format them to a fixed number of decimals before showing them.
	 */
	private double recover_account_capital_wait;
	private double recover_account_interest_wait;

	/**
	 * The annual rate is text, unlike the amounts, so it must be parsed before any arithmetic. A
	 * null value has to be handled before parsing.
	 */
	private String borrow_apr;
	private int borrow_period;
	private double change_account;
	private String change_username;
	private String change_status;

	private String borrow_nid;
	private String tender_id;
	private double recover_account_wait;

	/**
	 * Leaves every String null and every number 0 until the setters fill them.
	 */
	public CreditorInfo() {

	}

	/**
	 * Must read exactly the types and order that writeToParcel writes: String, int, double,
	 * double, String, int, double, four Strings, then a double. If one read is out of step, every
	 * later field is misread.
	 */
	protected CreditorInfo(Parcel in) {
		borrow_name = in.readString();
		change_period = in.readInt();
		recover_account_capital_wait = in.readDouble();
		recover_account_interest_wait = in.readDouble();
		borrow_apr = in.readString();
		borrow_period = in.readInt();
		change_account = in.readDouble();
		change_username = in.readString();
		change_status = in.readString();
		borrow_nid = in.readString();
		tender_id = in.readString();
		recover_account_wait = in.readDouble();
	}

	/**
	 * Android looks up this field by the exact name CREATOR to rebuild instances, so it must stay
	 * public, static and final under that name.
	 */
	public static final Creator<CreditorInfo> CREATOR = new Creator<CreditorInfo>() {
		@Override
		public CreditorInfo createFromParcel(Parcel in) {
			return new CreditorInfo(in);
		}

		@Override
		public CreditorInfo[] newArray(int size) {
			return new CreditorInfo[size];
		}
	};

	@Override
	public int describeContents() {
		// Zero means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(borrow_name);
		parcel.writeInt(change_period);
		parcel.writeDouble(recover_account_capital_wait);
		parcel.writeDouble(recover_account_interest_wait);
		parcel.writeString(borrow_apr);
		parcel.writeInt(borrow_period);
		parcel.writeDouble(change_account);
		parcel.writeString(change_username);
		parcel.writeString(change_status);
		parcel.writeString(borrow_nid);
		parcel.writeString(tender_id);
		parcel.writeDouble(recover_account_wait);
	}

	public String getBorrow_name() {
		return borrow_name;
	}

	public void setBorrow_name(String borrow_name) {
		this.borrow_name = borrow_name;
	}

	public int getChange_period() {
		return change_period;
	}

	public void setChange_period(int change_period) {
		this.change_period = change_period;
	}

	public double getRecover_account_capital_wait() {
		return recover_account_capital_wait;
	}

	public void setRecover_account_capital_wait(double recover_account_capital_wait) {
		this.recover_account_capital_wait = recover_account_capital_wait;
	}

	public double getRecover_account_interest_wait() {
		return recover_account_interest_wait;
	}

	public void setRecover_account_interest_wait(double recover_account_interest_wait) {
		this.recover_account_interest_wait = recover_account_interest_wait;
	}

	public String getBorrow_apr() {
		return borrow_apr;
	}

	public void setBorrow_apr(String borrow_apr) {
		this.borrow_apr = borrow_apr;
	}

	public int getBorrow_period() {
		return borrow_period;
	}

	public void setBorrow_period(int borrow_period) {
		this.borrow_period = borrow_period;
	}

	public double getChange_account() {
		return change_account;
	}

	public void setChange_account(double change_account) {
		this.change_account = change_account;
	}

	public String getChange_username() {
		return change_username;
	}

	public void setChange_username(String change_username) {
		this.change_username = change_username;
	}

	public String getChange_status() {
		return change_status;
	}

	public void setChange_status(String change_status) {
		this.change_status = change_status;
	}

	public String getBorrow_nid() {
		return borrow_nid;
	}

	public void setBorrow_nid(String borrow_nid) {
		this.borrow_nid = borrow_nid;
	}

	public String getTender_id() {
		return tender_id;
	}

	public void setTender_id(String tender_id) {
		this.tender_id = tender_id;
	}

	public double getRecover_account_wait() {
		return recover_account_wait;
	}

	public void setRecover_account_wait(double recover_account_wait) {
		this.recover_account_wait = recover_account_wait;
	}
}
