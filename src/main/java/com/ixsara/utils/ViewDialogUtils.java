package com.ixsara.utils;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog whose content is any layout; callers look its views up right after setDialog.
 */
public class ViewDialogUtils extends Dialog {

	public ViewDialogUtils(Context context, int themeResId) {
		super(context, themeResId);
	}

	/** Sets the content at once, so findViewById works before show(). */
	public void setDialog(int layoutResId) {
		setContentView(layoutResId);
	}
}
