package com.ixsara.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsara.php_lejinsuo.R;

/**
 * A vertical layout holding a hidden "refreshing" header, the refreshable view and a hidden
 * "refreshing" footer. Pulling down while the inner view is at its top (or, in Mode.BOTH, pulling
 * up while it is at its end) past a threshold and letting go shows the header (footer) and calls
 * the listener; onRefreshComplete() hides them again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Distance in dp a pull must reach to start a refresh. */
	private static final int PULL_THRESHOLD_DP = 40;

	public enum Mode {
		/** Pull down only (the default). */
		PULL_FROM_START,
		/** Pull down and pull up. */
		BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private T mRefreshableView;
	private TextView mHeader;
	private TextView mFooter;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private boolean mRefreshing;

	private final int mTouchSlop;
	private final float mThreshold;
	private float mDownX, mDownY;
	private boolean mBeingDragged;
	private boolean mPullingUp;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density;

		mHeader = createStateView(context);
		mRefreshableView = createRefreshableView(context);
		mFooter = createStateView(context);
		// super.addView: the subclasses may send addView to the refreshable view.
		super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		super.addView(mFooter, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private TextView createStateView(Context context) {
		TextView tv = new TextView(context);
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		tv.setPadding(pad, pad, pad, pad);
		tv.setGravity(Gravity.CENTER);
		tv.setText(R.string.views_pull_to_refresh_refreshing);
		tv.setVisibility(View.GONE);
		return tv;
	}

	/** Creates the inner view; called from the constructor. */
	protected abstract T createRefreshableView(Context context);

	/** True when the inner view shows its first row/top (an empty view counts). */
	protected abstract boolean isReadyForPullStart();

	/** True when the inner view shows its last row/bottom (an empty or short view counts). */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	/** Ends a refresh: hides the header and footer. */
	public void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(View.GONE);
		mFooter.setVisibility(View.GONE);
	}

	// A drag is decided in onInterceptTouchEvent (when a child took the ACTION_DOWN) or in
	// onTouchEvent (when none did); after that the events come to onTouchEvent.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		track(ev);
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mBeingDragged = false;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		track(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_UP:
			if (mBeingDragged) {
				mBeingDragged = false;
				float dy = ev.getY() - mDownY;
				if (mPullingUp ? -dy >= mThreshold : dy >= mThreshold) {
					startRefresh(mPullingUp);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			break;
		}
		// Keeps the rest of the gesture coming here.
		return true;
	}

	/** ACTION_DOWN records where the gesture starts; ACTION_MOVE decides whether it is a pull. */
	private void track(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			onDown(ev);
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mBeingDragged) {
			checkStartDrag(ev);
		}
	}

	private void onDown(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mBeingDragged = false;
	}

	private void checkStartDrag(MotionEvent ev) {
		if (mRefreshing) {
			return;
		}
		float dy = ev.getY() - mDownY;
		float dx = ev.getX() - mDownX;
		if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx)) {
			return;
		}
		if (dy > 0 && isReadyForPullStart()) {
			mBeingDragged = true;
			mPullingUp = false;
		} else if (dy < 0 && mMode == Mode.BOTH && isReadyForPullEnd()) {
			mBeingDragged = true;
			mPullingUp = true;
		}
	}

	private void startRefresh(boolean pullUp) {
		mRefreshing = true;
		if (pullUp) {
			mFooter.setVisibility(View.VISIBLE);
		} else {
			mHeader.setVisibility(View.VISIBLE);
		}
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (pullUp) {
				mOnRefreshListener2.onPullUpToRefresh(this);
			} else {
				mOnRefreshListener2.onPullDownToRefresh(this);
			}
		}
	}
}
