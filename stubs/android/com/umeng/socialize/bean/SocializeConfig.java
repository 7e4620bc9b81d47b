/*
 * Stand-in for outside code: a plain replacement for the Umeng social (sign-in and share) SDK, with
 * only the members the app calls. It talks to no platform.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	/** The stand-in offers no platform list to trim: nothing to do. */
	public void removePlatform(SHARE_MEDIA... platforms) {
	}

	/** No platform sign-in is ever started here, so there is no handler for any request code. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
