/*
 * A TextView with no added behavior; the shorter constructors pass null attributes and a default
 * style of 0 down to the three-argument one.
 */
package com.ixsara.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class LinProgressIndicator extends TextView {

	public LinProgressIndicator(Context context) {
		this(context, null);
	}

	public LinProgressIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LinProgressIndicator(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}

}
