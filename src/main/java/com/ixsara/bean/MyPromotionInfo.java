package com.ixsara.bean;

/**
 * One user the current user has brought in (MyPromotionActivity). addtime is in Unix seconds.
 */
public class MyPromotionInfo {
	private String username;
	private String addtime;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
}
