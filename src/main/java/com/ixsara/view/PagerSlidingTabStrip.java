/*
 * Builds one equal-width TextView tab per adapter page in a horizontal LinearLayout inside the
 * scroll view. setViewPager registers a page-change listener, then builds the tabs. That listener
 * calls select and then hands each event on to the delegate. select recolours the tabs, scrolls to
 * the chosen one and stores mSelected, which onDraw reads to place the underline. Tabs are built
 * only in setViewPager, so the pager needs its adapter first.
 */
package com.ixsara.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of tabs for a ViewPager: one tab per page, titled from the adapter's page titles. A tap
 * selects the page; the selected tab has a coloured text and an underline; dividers separate the
 * tabs.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private static final int SELECTED_COLOR = 0xFFFF7F00;
	private static final int NORMAL_COLOR = 0xFF666666;

	private final LinearLayout mTabsContainer;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mDensity;
	/**
	 * Black with an alpha of 0x1A; setDividerColorResource replaces it.
	 */
	private int mDividerColor = 0x1A000000;
	private ViewPager mPager;
	/**
	 * Null until setOnPageChangeListener; the registered listener reads it at each event, so it
	 * may be set before or after setViewPager.
	 */
	private ViewPager.OnPageChangeListener mDelegateListener;
	private int mSelected;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		// With fillViewport, tabs that fit are stretched over the full width.
		setFillViewport(true);
		// A scroll view skips onDraw by default; without this the underline and dividers would not
		// be drawn.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Builds the tabs from the pager's adapter; call it after the pager has its adapter. */
	public void setViewPager(ViewPager pager) {
		mPager = pager;
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (mDelegateListener != null) {
					mDelegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				select(position);
				if (mDelegateListener != null) {
					mDelegateListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (mDelegateListener != null) {
					mDelegateListener.onPageScrollStateChanged(state);
				}
			}
		});
		// Runs after mPager is set, since buildTabs reads its adapter and current item.
		buildTabs();
	}

	/** The listener gets the pager's page changes. */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mDelegateListener = listener;
	}

	public void setDividerColorResource(int resId) {
		mDividerColor = getResources().getColor(resId);
		invalidate();
	}

	private void buildTabs() {
		mTabsContainer.removeAllViews();
		PagerAdapter adapter = mPager.getAdapter();
		// A null adapter gives no tabs, and onDraw then returns early.
		int count = adapter == null ? 0 : adapter.getCount();
		int pad = (int) (12 * mDensity);
		for (int i = 0; i < count; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tab.setPadding(pad, 0, pad, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			// Width 0 with weight 1 gives each tab an equal share, e.g. 3 tabs each take a third.
			mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
		// Marks the pager's current page without waiting for a page change.
		select(mPager.getCurrentItem());
	}

	private void select(int position) {
		mSelected = position;
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			((TextView) mTabsContainer.getChildAt(i)).setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
		}
		// getChildAt gives null for a position with no tab, so no scroll happens then.
		View tab = mTabsContainer.getChildAt(position);
		if (tab != null) {
			// Scrolls until the chosen tab's left edge reaches the strip's left edge.
			smoothScrollTo(tab.getLeft(), 0);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = mTabsContainer.getChildCount();
		if (count == 0) {
			return;
		}
		int height = getHeight();
		// Underline of the selected tab.
		View selected = mTabsContainer.getChildAt(mSelected);
		if (selected != null) {
			mPaint.setColor(SELECTED_COLOR);
			// The underline is 2dp tall at the bottom edge, spanning the selected tab from left to
			// right.
			canvas.drawRect(selected.getLeft(), height - 2 * mDensity, selected.getRight(), height, mPaint);
		}
		// Dividers between the tabs.
		float inset = 12 * mDensity;
		mPaint.setColor(mDividerColor);
		// count - 1 dividers sit on each tab's right edge except the last, each one dp wide and
		// inset 12dp at the top and bottom; for example, 3 tabs give 2 dividers.
		for (int i = 0; i < count - 1; i++) {
			View tab = mTabsContainer.getChildAt(i);
			canvas.drawRect(tab.getRight(), inset, tab.getRight() + mDensity, height - inset, mPaint);
		}
	}
}
