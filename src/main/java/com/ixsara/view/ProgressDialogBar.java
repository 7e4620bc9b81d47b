package com.ixsara.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.ixsara.php_lejinsuo.R;

/**
 * The "loading" dialog shown while a request runs: a spinner and a line of text.
 */
public class ProgressDialogBar extends Dialog {

	private ProgressDialogBar(Context context) {
		super(context, R.style.MyDialog);
		setContentView(R.layout.dialog_progress);
	}

	public static ProgressDialogBar createDialog(Context context) {
		ProgressDialogBar dialog = new ProgressDialogBar(context);
		// A stray tap beside it does not close it; a screen may allow that itself.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public void setProgressMsg(String msg) {
		((TextView) findViewById(R.id.progress_msg)).setText(msg);
	}
}
