package com.ixsara.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixsara.php_lejinsuo.R;

/**
 * A two-button prompt: title, message, cancel_btn on the left and confirm_btn on the right. Both
 * buttons report to the caller's listener, which tells them apart by id and dismisses the dialog.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, String title, String message, String leftText, String rightText,
			View.OnClickListener listener) {
		super(context, R.style.MyDialog);
		// Set at once, so the views exist before show().
		setContentView(R.layout.dialog_custom);
		((TextView) findViewById(R.id.dialog_title)).setText(title);
		((TextView) findViewById(R.id.dialog_message)).setText(message);
		Button cancel = (Button) findViewById(R.id.cancel_btn);
		cancel.setText(leftText);
		cancel.setOnClickListener(listener);
		Button confirm = (Button) findViewById(R.id.confirm_btn);
		confirm.setText(rightText);
		confirm.setOnClickListener(listener);
	}
}
