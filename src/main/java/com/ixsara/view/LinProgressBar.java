package com.ixsara.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar that draws an indicator drawable, with the percentage in it, above
 * the bar at the current progress. The caller sets the indicator's bounds; the bar makes room for
 * it with extra padding.
 */
public class LinProgressBar extends ProgressBar {

	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mBaseLeft, mBaseTop, mBaseRight, mBaseBottom;
	private Drawable mIndicator;
	private double mIndicatorProgress;

	public LinProgressBar(Context context) {
		this(context, null);
	}

	public LinProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		mBaseLeft = getPaddingLeft();
		mBaseTop = getPaddingTop();
		mBaseRight = getPaddingRight();
		mBaseBottom = getPaddingBottom();
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** The drawable drawn at the progress point; its bounds give its size. */
	public void setProgressIndicator(Drawable indicator) {
		mIndicator = indicator;
		Rect b = indicator.getBounds();
		int half = b.width() / 2;
		// Room above the bar for the indicator, and at the sides for its halves at 0 and 100%.
		setPadding(mBaseLeft + half, mBaseTop + b.height(), mBaseRight + half, mBaseBottom);
		invalidate();
	}

	/** Sets the progress (a percentage when max is 100) and moves the indicator there. */
	public void setIndicatorProgress(double progress) {
		mIndicatorProgress = progress;
		setProgress((int) Math.round(progress));
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mIndicator == null) {
			return;
		}
		Rect b = mIndicator.getBounds();
		int barWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		float x = getPaddingLeft() + (getMax() > 0 ? barWidth * (float) getProgress() / getMax() : 0);
		canvas.save();
		canvas.translate(x - b.exactCenterX(), mBaseTop - b.top);
		mIndicator.draw(canvas);
		mTextPaint.setTextSize(b.height() * 0.6f);
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		canvas.drawText(RoundProgressBar.formatPercent(mIndicatorProgress), b.exactCenterX(),
				b.exactCenterY() - (fm.ascent + fm.descent) / 2, mTextPaint);
		canvas.restore();
	}
}
