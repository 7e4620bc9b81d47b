package com.ixsara.utils;

import android.content.Context;
import android.view.View;

/**
 * The update prompt of UpdateAPK: the same dialog as CustomDialog (confirm_btn downloads,
 * cancel_btn declines).
 */
public class VersionDialog extends CustomDialog {

	public VersionDialog(Context context, String title, String message, String leftText, String rightText,
			View.OnClickListener listener) {
		super(context, title, message, leftText, rightText, listener);
	}
}
