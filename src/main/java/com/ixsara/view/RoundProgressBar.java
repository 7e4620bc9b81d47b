/*
 * Draws a circular progress indicator. setProgress stores a percentage and invalidates the view.
 * onDraw then paints a full background ring, an arc from the top whose sweep follows the clamped
 * progress, and the raw value as centred text. One Paint and one RectF are reused by each draw, so
 * every pass sets style, colour and stroke again before painting.
 */
package com.ixsara.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;

/**
 * A ring filled to the progress (0-100) with the percentage in its middle.
 */
public class RoundProgressBar extends View {

	private static final int RING_COLOR = 0xFFDDDDDD;
	private static final int PROGRESS_COLOR = 0xFFFF7F00;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private final float mRingWidth;
	private double mProgress;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Ring thickness is 5 dp converted to pixels once; at density 2 it is 10 px.
		mRingWidth = 5 * getResources().getDisplayMetrics().density;
	}

	/** Sets the progress as a percentage (0-100) and redraws. */
	public void setProgress(double progress) {
		mProgress = progress;
		invalidate();
	}

	public double getProgress() {
		return mProgress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		float cx = getPaddingLeft() + w / 2;
		float cy = getPaddingTop() + h / 2;
		// Half the stroke is taken off so the ring's outer edge stays inside the padded box: a
		// 100x80 content area with a 10 px ring gives radius 40 - 5 = 35.
		float radius = Math.min(w, h) / 2 - mRingWidth / 2;
		// A view too small to hold the stroke draws nothing rather than an inverted oval.
		if (radius <= 0) {
			return;
		}
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mRingWidth);
		mPaint.setColor(RING_COLOR);
		canvas.drawCircle(cx, cy, radius, mPaint);
		// Progress is clamped to 0-100 for the arc only: 25 sweeps 90 degrees and 150 sweeps the
		// full 360, while the text still shows the raw value.
		float sweep = (float) (Math.max(0, Math.min(100, mProgress)) * 360 / 100);
		mPaint.setColor(PROGRESS_COLOR);
		// Start angle -90 puts the arc's start at the top, and a positive sweep runs clockwise.
		canvas.drawArc(mOval, -90, sweep, false, mPaint);

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.DKGRAY);
		mPaint.setTextSize(radius / 2.5f);
		mPaint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// Moving the baseline by half of ascent plus descent centres the glyphs on cy, because
		// ascent is negative and descent is positive.
		canvas.drawText(formatPercent(mProgress), cx, cy - (fm.ascent + fm.descent) / 2, mPaint);
	}

	/** 31 gives "31%", 68.75 gives "68.75%". */
	static String formatPercent(double value) {
		// DecimalFormat uses the default locale's symbols, so under a decimal-comma locale 68.75
		// gives "68,75%"; 50.0 gives "50%".
		return new DecimalFormat("0.##").format(value) + "%";
	}
}
