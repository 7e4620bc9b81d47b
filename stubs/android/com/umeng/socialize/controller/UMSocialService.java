/*
 * Stand-in for outside code: a plain replacement for the Umeng social (sign-in and share) SDK, with
 * only the members the app calls. It talks to no platform.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {

	/** What one postShare would have sent. */
	public static class PostedShare {
		public final SHARE_MEDIA platform;
		public final String text;
		public final String link;
		public final UMImage image;

		PostedShare(SHARE_MEDIA platform, String text, String link, UMImage image) {
			this.platform = platform;
			this.text = text;
			this.link = link;
			this.image = image;
		}
	}

	/** Every share posted through this service, oldest first (for tests). */
	public final List<PostedShare> postedShares = new ArrayList<PostedShare>();

	private final SocializeConfig config = new SocializeConfig();
	private String shareContent;
	private String appWebSite;
	private UMImage shareMedia;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		this.shareContent = content;
	}

	public void setAppWebSite(String url) {
		this.appWebSite = url;
	}

	public void setShareMedia(UMImage image) {
		this.shareMedia = image;
	}

	/** Records the current content for the platform and reports success (200) at once. */
	public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		postedShares.add(new PostedShare(platform, shareContent, appWebSite, shareMedia));
		listener.onStart();
		listener.onComplete(platform, 200, new SocializeEntity());
	}

	/** The stand-in has no share panel: nothing to open. */
	public void openShare(Activity activity, boolean forceLogin) {
	}
}
