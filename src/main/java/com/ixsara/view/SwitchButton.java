/*
 * Custom-drawn toggle built on CompoundButton, whose click handling flips the checked state.
 * setChecked is overridden to invalidate, so onDraw repaints the track in the on or off colour. It
 * also moves a knob circle to the right end when checked or the left end when not. The Paint and
 * track rectangle are reused across draws.
 */
package com.ixsara.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch: a rounded track, green when checked and grey when not, with a white knob at
 * the right or left end. A click toggles it (CompoundButton.performClick).
 */
public class SwitchButton extends CompoundButton {

	private static final int ON_COLOR = 0xFF4CD964;
	private static final int OFF_COLOR = 0xFFCCCCCC;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mTrack = new RectF();

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		setClickable(true);
		// Minimum size is 50x30 dp in pixels, so at density 3 it is 150x90.
		setMinWidth((int) (50 * density));
		setMinHeight((int) (30 * density));
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// Redrawing here keeps the knob in step with state set from code as well as from clicks.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mTrack.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		// An empty padded area skips drawing entirely.
		if (mTrack.width() <= 0 || mTrack.height() <= 0) {
			return;
		}
		// A corner radius of half the height makes both track ends semicircles.
		float radius = mTrack.height() / 2;
		mPaint.setColor(isChecked() ? ON_COLOR : OFF_COLOR);
		canvas.drawRoundRect(mTrack, radius, radius, mPaint);

		// The knob is 15% smaller than the end circle: a 30 px tall track gives radius 15, inset
		// 2.25 and knob radius 12.75, centred in that end.
		float inset = radius * 0.15f;
		float knobRadius = radius - inset;
		float cx = isChecked() ? mTrack.right - radius : mTrack.left + radius;
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(cx, mTrack.centerY(), knobRadius, mPaint);
	}
}
