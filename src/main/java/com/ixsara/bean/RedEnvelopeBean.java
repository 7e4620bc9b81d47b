/*
 * Describes one red envelope entry and makes it Parcelable for passing between Android components.
 * writeToParcel writes four strings, one int and then two more strings in a fixed order. The
 * Parcel constructor, used through CREATOR, reads them in that same order. The accessors only get
 * and set fields.
 */
package com.ixsara.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RedEnvelopeBean implements Parcelable {
	/**
	 * "paper_account": 3, 标题
	 "name": "体验金",  名字
	 "effect_time": "使用中",  从什么时候到什么时候有效
	 "typename": "1、不含本金，返还至账户\n2、连续投标收益不翻倍",  规则
	 "redpaper_status":0，可用，1，用过，2过期
	 "id": 3954
	 */

	private String paper_account;   //标题
	private String name;            //名字
	private String effect_time;     //有效期限
	private String typename;        //规则
	/**
	 * Defaults to 0 under the no-argument constructor. That is the usable state in the list above,
	 * so a bean whose status was never set reads as usable.
	 */
	private int redpaper_status;
	/**
	 * The sample gives a number (3954), but it is stored as a string. tender_id is a separate
	 * value with its own field.
	 */
	private String id;
	private String tender_id;        //id

	public RedEnvelopeBean() {

	}

	/**
	 * Reads four strings, then the int status, then id and tender_id. The int must stay fifth to
	 * match writeToParcel, or every later read is off.
	 */
	protected RedEnvelopeBean(Parcel in) {
		paper_account = in.readString();
		name = in.readString();
		effect_time = in.readString();
		typename = in.readString();
		redpaper_status = in.readInt();
		id = in.readString();
		tender_id = in.readString();
	}

	/**
	 * Android rebuilds instances through this field only if it stays public, static and final and
	 * named CREATOR.
	 */
	public static final Creator<RedEnvelopeBean> CREATOR = new Creator<RedEnvelopeBean>() {
		@Override
		public RedEnvelopeBean createFromParcel(Parcel in) {
			return new RedEnvelopeBean(in);
		}

		@Override
		public RedEnvelopeBean[] newArray(int size) {
			return new RedEnvelopeBean[size];
		}
	};

	@Override
	public int describeContents() {
		// Zero means no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(paper_account);
		parcel.writeString(name);
		parcel.writeString(effect_time);
		parcel.writeString(typename);
		parcel.writeInt(redpaper_status);
		parcel.writeString(id);
		parcel.writeString(tender_id);
	}

	public String getPaper_account() {
		return paper_account;
	}

	public void setPaper_account(String paper_account) {
		this.paper_account = paper_account;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEffect_time() {
		return effect_time;
	}

	public void setEffect_time(String effect_time) {
		this.effect_time = effect_time;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public int getRedpaper_status() {
		return redpaper_status;
	}

	public void setRedpaper_status(int redpaper_status) {
		this.redpaper_status = redpaper_status;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTender_id() {
		return tender_id;
	}

	public void setTender_id(String tender_id) {
		this.tender_id = tender_id;
	}
}
