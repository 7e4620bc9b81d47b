/*
 * Describes one investment product entirely in text fields and implements Parcelable so it can
 * travel between Android components. writeToParcel and the Parcel constructor, used through
 * CREATOR, move the nine strings in one fixed order. That order differs from the declaration
 * order.
 */
package com.ixsara.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class InvestmentProduct implements Parcelable {
	private String product_type;     //产品类型
	/**
	 * Declared second but written and read last in the parcel. The order inside writeToParcel and
	 * the Parcel constructor is what must match, not this declaration order.
	 */
	private String borrow_periodname;
	private String back_style;    //方式
	private String lowestaccount;  //起投金额

	private String tender_account_max;//最多可投金额
	private String product_where;   //优势
	private String related_fee;// 相关费用
	private String borrow_apr;//年利率
	private String change_desc;//变现描述

	public InvestmentProduct() {

	}

	/**
	 * Reads product_type, back_style, lowestaccount, tender_account_max, product_where,
	 * related_fee, borrow_apr, change_desc, then borrow_periodname, exactly as writeToParcel
	 * writes them. All are strings, so a mismatch would not throw but would shift values into the
	 * wrong fields.
	 */
	protected InvestmentProduct(Parcel in) {
		product_type = in.readString();
		back_style = in.readString();
		lowestaccount = in.readString();
		tender_account_max = in.readString();
		product_where = in.readString();
		related_fee = in.readString();
		borrow_apr = in.readString();
		change_desc = in.readString();
		borrow_periodname = in.readString();
	}

	/**
	 * Must stay public, static and final and be named CREATOR for Android to rebuild the object.
	 */
	public static final Creator<InvestmentProduct> CREATOR = new Creator<InvestmentProduct>() {
		@Override
		public InvestmentProduct createFromParcel(Parcel in) {
			return new InvestmentProduct(in);
		}

		@Override
		public InvestmentProduct[] newArray(int size) {
			return new InvestmentProduct[size];
		}
	};

	@Override
	public int describeContents() {
		// Zero means no file descriptors are in the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(product_type);
		parcel.writeString(back_style);
		parcel.writeString(lowestaccount);
		parcel.writeString(tender_account_max);
		parcel.writeString(product_where);
		parcel.writeString(related_fee);
		parcel.writeString(borrow_apr);
		parcel.writeString(change_desc);
		parcel.writeString(borrow_periodname);
	}

	public String getChange_desc() {
		return change_desc;
	}

	public void setChange_desc(String change_desc) {
		this.change_desc = change_desc;
	}

	public String getBorrow_periodname() {
		return borrow_periodname;
	}

	public void setBorrow_periodname(String borrow_periodname) {
		this.borrow_periodname = borrow_periodname;
	}

	public String getBack_style() {
		return back_style;
	}

	public void setBack_style(String back_style) {
		this.back_style = back_style;
	}

	public String getLowestaccount() {
		return lowestaccount;
	}

	public void setLowestaccount(String lowestaccount) {
		this.lowestaccount = lowestaccount;
	}

	public String getTender_account_max() {
		return tender_account_max;
	}

	public void setTender_account_max(String tender_account_max) {
		this.tender_account_max = tender_account_max;
	}

	public String getProduct_where() {
		return product_where;
	}

	public void setProduct_where(String product_where) {
		this.product_where = product_where;
	}

	public String getRelated_fee() {
		return related_fee;
	}

	public void setRelated_fee(String related_fee) {
		this.related_fee = related_fee;
	}

	public String getBorrow_apr() {
		return borrow_apr;
	}

	public void setBorrow_apr(String borrow_apr) {
		this.borrow_apr = borrow_apr;
	}

	public String getProduct_type() {
		return product_type;
	}

	public void setProduct_type(String product_type) {
		this.product_type = product_type;
	}
}
