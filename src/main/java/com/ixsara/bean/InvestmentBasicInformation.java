/*
 * Carries one borrower's profile as twelve text fields and makes it a Parcelable so Android can
 * pass it between components. writeToParcel writes the fields in declaration order. The Parcel
 * constructor, used by CREATOR, reads them back in that same order. The accessors only get and set
 * fields.
 */
package com.ixsara.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class InvestmentBasicInformation implements Parcelable {
	private String borrowusername; //昵称
	private String borrowrealname; //姓名
	/**
	 * Age is a string like every other field here, so any numeric check or comparison has to parse
	 * it first and handle null.
	 */
	private String borrowage; //借款人年龄
	private String house_hold; //借款人是否有房产
	private String marital;//借款人是否结婚状态
	private String school_record; //借款人学历
	private String iscompany; //借款人企业类型
	private String borrowowner; //借款人负责人
	private String borrowbusicode;
	private String taxcode;
	private String orgcode;
	private String regmoney;

	/**
	 * Every field starts null until a setter or the Parcel constructor fills it.
	 */
	public InvestmentBasicInformation() {

	}

	/**
	 * Reads twelve strings in the order writeToParcel writes them. Because every field is a
	 * String, a swapped pair would not throw. Instead it would quietly put values into the wrong
	 * fields, for example the real name into the nickname.
	 */
	protected InvestmentBasicInformation(Parcel in) {
		borrowusername = in.readString();
		borrowrealname = in.readString();
		borrowage = in.readString();
		house_hold = in.readString();
		marital = in.readString();
		school_record = in.readString();
		iscompany = in.readString();
		borrowowner = in.readString();
		borrowbusicode = in.readString();
		taxcode = in.readString();
		orgcode = in.readString();
		regmoney = in.readString();
	}

	/**
	 * Android finds this by the exact name CREATOR, so it must stay public, static and final under
	 * that name.
	 */
	public static final Creator<InvestmentBasicInformation> CREATOR = new Creator<InvestmentBasicInformation>() {
		@Override
		public InvestmentBasicInformation createFromParcel(Parcel in) {
			return new InvestmentBasicInformation(in);
		}

		@Override
		public InvestmentBasicInformation[] newArray(int size) {
			return new InvestmentBasicInformation[size];
		}
	};

	public String getBorrowusername() {
		return borrowusername;
	}

	public void setBorrowusername(String borrowusername) {
		this.borrowusername = borrowusername;
	}

	public String getBorrowrealname() {
		return borrowrealname;
	}

	public void setBorrowrealname(String borrowrealname) {
		this.borrowrealname = borrowrealname;
	}

	public String getBorrowage() {
		return borrowage;
	}

	public void setBorrowage(String borrowage) {
		this.borrowage = borrowage;
	}

	public String getHouse_hold() {
		return house_hold;
	}

	public void setHouse_hold(String house_hold) {
		this.house_hold = house_hold;
	}

	public String getMarital() {
		return marital;
	}

	public void setMarital(String marital) {
		this.marital = marital;
	}

	public String getSchool_record() {
		return school_record;
	}

	public void setSchool_record(String school_record) {
		this.school_record = school_record;
	}

	public String getIscompany() {
		return iscompany;
	}

	public void setIscompany(String iscompany) {
		this.iscompany = iscompany;
	}

	public String getBorrowowner() {
		return borrowowner;
	}

	public void setBorrowowner(String borrowowner) {
		this.borrowowner = borrowowner;
	}

	public String getBorrowbusicode() {
		return borrowbusicode;
	}

	public void setBorrowbusicode(String borrowbusicode) {
		this.borrowbusicode = borrowbusicode;
	}

	public String getTaxcode() {
		return taxcode;
	}

	public void setTaxcode(String taxcode) {
		this.taxcode = taxcode;
	}

	public String getOrgcode() {
		return orgcode;
	}

	public void setOrgcode(String orgcode) {
		this.orgcode = orgcode;
	}

	public String getRegmoney() {
		return regmoney;
	}

	public void setRegmoney(String regmoney) {
		this.regmoney = regmoney;
	}

	@Override
	public int describeContents() {
		// Zero means no file descriptors are written into the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(borrowusername);
		parcel.writeString(borrowrealname);
		parcel.writeString(borrowage);
		parcel.writeString(house_hold);
		parcel.writeString(marital);
		parcel.writeString(school_record);
		parcel.writeString(iscompany);
		parcel.writeString(borrowowner);
		parcel.writeString(borrowbusicode);
		parcel.writeString(taxcode);
		parcel.writeString(orgcode);
		parcel.writeString(regmoney);
	}
}
