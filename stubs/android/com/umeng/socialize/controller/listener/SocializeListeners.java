/*
 * Stand-in for outside code: a plain replacement for the Umeng social (sign-in and share) SDK, with
 * only the members the app calls. It talks to no platform.
 */
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

	public interface SnsPostListener {
		void onStart();

		/** stCode 200 means the share went out. */
		void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity);
	}
}
