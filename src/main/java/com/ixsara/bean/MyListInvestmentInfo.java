/*
 * Represents one entry in a user's investment list and implements Parcelable so it can be passed
 * between Android components. All fourteen fields are strings. writeToParcel writes them in
 * declaration order, from id to tender_wait_capital. The Parcel constructor, reached through
 * CREATOR, reads them back in the same order. The accessors only get and set fields, so no value
 * is checked or converted.
 */
package com.ixsara.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MyListInvestmentInfo implements Parcelable {
	/**
	 * "addtime": 1504240740,
	 "repay_last_time": "2017-09-02 00:00",
	 "borrow_name": "体验",
	 "borrow_nid": "小金额体验",
	 "borrow_apr": "8.0",
	 "borrow_status_nid": "repaying",
	 "status_type_name": "还款中",
	 "recover_account_all_interest": "0.04", //borrow_status_nid == borrowed,显示为待收收益
	 "recover_account_all_interest_yes": "0.00", //borrow_status_nid == borrowed,显示为收益
	 "recover_account_all_interest_wait": "0.04",
	 "account_tender": "1.00",
	 "lowest_account": "1.00",
	 "tender_wait_capital": "1.00"
	 */
	private String id;//投标ID 详情截取
	/**
	 * Kept as a string although the sample above gives a bare number, 1504240740. Any date display
	 * or comparison must parse it first.
	 */
	private String addtime;

	private String repay_last_time;
	private String borrow_name; //借款标题
	private String borrow_nid;

	private String borrow_apr;
	/**
	 * Holds a status key, such as "repaying" in the sample, that is compared against values like
	 * "borrowed". status_type_name carries the matching display text, "还款中" in the sample.
	 */
	private String borrow_status_nid;
	private String status_type_name;

	/**
	 * In the sample the total interest 0.04 equals the received 0.00 plus the pending 0.04.
	 * Nothing in this class checks that relation, and all three values are text.
	 */
	private String recover_account_all_interest;
	private String recover_account_all_interest_yes;
	private String recover_account_all_interest_wait;

	private String account_tender; //持有债权
	private String lowest_account;
	private String tender_wait_capital;

	/**
	 * Every field starts null until set.
	 */
	public MyListInvestmentInfo() {

	}

	/**
	 * Reads fourteen strings in writeToParcel's order. Because each is a String, reordering one
	 * side would not throw but would, for example, put borrow_nid into borrow_name.
	 */
	protected MyListInvestmentInfo(Parcel in) {
		id = in.readString();
		addtime = in.readString();
		repay_last_time = in.readString();
		borrow_name = in.readString();
		borrow_nid = in.readString();
		borrow_apr = in.readString();
		borrow_status_nid = in.readString();
		status_type_name = in.readString();
		recover_account_all_interest = in.readString();
		recover_account_all_interest_yes = in.readString();
		recover_account_all_interest_wait = in.readString();
		account_tender = in.readString();
		lowest_account = in.readString();
		tender_wait_capital = in.readString();
	}

	/**
	 * Android finds this by the exact name CREATOR, so it must stay public, static and final.
	 */
	public static final Creator<MyListInvestmentInfo> CREATOR = new Creator<MyListInvestmentInfo>() {
		@Override
		public MyListInvestmentInfo createFromParcel(Parcel in) {
			return new MyListInvestmentInfo(in);
		}

		@Override
		public MyListInvestmentInfo[] newArray(int size) {
			return new MyListInvestmentInfo[size];
		}
	};

	@Override
	public int describeContents() {
		// Zero means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(id);
		parcel.writeString(addtime);
		parcel.writeString(repay_last_time);
		parcel.writeString(borrow_name);
		parcel.writeString(borrow_nid);
		parcel.writeString(borrow_apr);
		parcel.writeString(borrow_status_nid);
		parcel.writeString(status_type_name);
		parcel.writeString(recover_account_all_interest);
		parcel.writeString(recover_account_all_interest_yes);
		parcel.writeString(recover_account_all_interest_wait);
		parcel.writeString(account_tender);
		parcel.writeString(lowest_account);
		parcel.writeString(tender_wait_capital);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getRepay_last_time() {
		return repay_last_time;
	}

	public void setRepay_last_time(String repay_last_time) {
		this.repay_last_time = repay_last_time;
	}

	public String getBorrow_name() {
		return borrow_name;
	}

	public void setBorrow_name(String borrow_name) {
		this.borrow_name = borrow_name;
	}

	public String getBorrow_nid() {
		return borrow_nid;
	}

	public void setBorrow_nid(String borrow_nid) {
		this.borrow_nid = borrow_nid;
	}

	public String getBorrow_apr() {
		return borrow_apr;
	}

	public void setBorrow_apr(String borrow_apr) {
		this.borrow_apr = borrow_apr;
	}

	public String getBorrow_status_nid() {
		return borrow_status_nid;
	}

	public void setBorrow_status_nid(String borrow_status_nid) {
		this.borrow_status_nid = borrow_status_nid;
	}

	public String getStatus_type_name() {
		return status_type_name;
	}

	public void setStatus_type_name(String status_type_name) {
		this.status_type_name = status_type_name;
	}

	public String getRecover_account_all_interest() {
		return recover_account_all_interest;
	}

	public void setRecover_account_all_interest(String recover_account_all_interest) {
		this.recover_account_all_interest = recover_account_all_interest;
	}

	public String getRecover_account_all_interest_yes() {
		return recover_account_all_interest_yes;
	}

	public void setRecover_account_all_interest_yes(String recover_account_all_interest_yes) {
		this.recover_account_all_interest_yes = recover_account_all_interest_yes;
	}

	public String getRecover_account_all_interest_wait() {
		return recover_account_all_interest_wait;
	}

	public void setRecover_account_all_interest_wait(String recover_account_all_interest_wait) {
		this.recover_account_all_interest_wait = recover_account_all_interest_wait;
	}

	public String getAccount_tender() {
		return account_tender;
	}

	public void setAccount_tender(String account_tender) {
		this.account_tender = account_tender;
	}

	public String getLowest_account() {
		return lowest_account;
	}

	public void setLowest_account(String lowest_account) {
		this.lowest_account = lowest_account;
	}

	public String getTender_wait_capital() {
		return tender_wait_capital;
	}

	public void setTender_wait_capital(String tender_wait_capital) {
		this.tender_wait_capital = tender_wait_capital;
	}
}
