/*
 * Stand-in for outside code: a plain replacement for the Umeng social (sign-in and share) SDK, with
 * only the members the app calls. It talks to no platform.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	/** The image's drawable resource id. */
	public final int resId;

	public UMImage(Context context, int resId) {
		this.resId = resId;
	}
}
