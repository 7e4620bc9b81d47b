/*
 * Puts a ListView into the pull-to-refresh layout: the base constructor calls
 * createRefreshableView, which adds a zero-height header row. The two readiness checks read the
 * list's visible children to tell whether it sits at its top or its end. setAdapter and
 * setOnItemClickListener hand on to the inner list.
 */
package com.ixsara.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull to refresh around a ListView. The inner list starts with one empty, unselectable header
 * row, so the first data row is at position 1 (the callers read list.get(position - 1)).
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		ListView lv = new ListView(context);
		View header = new View(context);
		header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		// false makes the header row unselectable; it still takes adapter position 0.
		lv.addHeaderView(header, null, false);
		return lv;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = getRefreshableView();
		// No children means an empty list or one not laid out yet, which counts as being at the
		// top.
		if (lv.getChildCount() == 0) {
			return true;
		}
		// The first row must be showing and not scrolled partway. For example, a top of -5 with 0
		// padding means not ready.
		return lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = getRefreshableView();
		int count = lv.getChildCount();
		if (count == 0) {
			return true;
		}
		// getCount includes the header row. The last child's bottom must also be inside the bottom
		// padding.
		return lv.getLastVisiblePosition() >= lv.getCount() - 1
				&& lv.getChildAt(count - 1).getBottom() <= lv.getHeight() - lv.getPaddingBottom();
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
