package com.ixsara.utils;

import android.app.Activity;

import com.ixsara.php_lejinsuo.R;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * Puts the invite text and link on the share service that MyPromotionActivity posts through.
 */
public class ShareMengUtils {

	public void showShare(Activity activity, String url) {
		UMSocialService controller = UMServiceFactory.getUMSocialService("com.umeng.share");
		// The text carries the link too, for platforms that share text only.
		controller.setShareContent(activity.getString(R.string.share_content) + url);
		controller.setAppWebSite(url);
	}
}
