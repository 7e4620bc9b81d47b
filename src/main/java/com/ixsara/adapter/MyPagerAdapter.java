package com.ixsara.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pages for the home banner, one per view of the caller's list (kept by reference: the caller
 * fills it later). With more than two views the pager loops: the count is Integer.MAX_VALUE and
 * page p shows view p % size, so the caller starts in the middle (size * 10000). With one or two
 * views there are just that many pages.
 */
public class MyPagerAdapter extends PagerAdapter {

	private List<View> mViews;
	/**
	 * The page each view was last put on. When looping, one view serves several pages, and the pager
	 * may put it on a new page before it takes down the old one; destroyItem then leaves it alone.
	 */
	private Map<View, Integer> mShownAt = new HashMap<View, Integer>();

	public MyPagerAdapter(List<View> views) {
		this.mViews = views;
	}

	@Override
	public int getCount() {
		int size = mViews.size();
		return size > 2 ? Integer.MAX_VALUE : size;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position % mViews.size());
		// The view may still sit on another page.
		ViewParent parent = view.getParent();
		if (parent != null) {
			((ViewGroup) parent).removeView(view);
		}
		container.addView(view);
		mShownAt.put(view, position);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		Integer shownAt = mShownAt.get(view);
		if (shownAt != null && shownAt == position) {
			container.removeView(view);
			mShownAt.remove(view);
		}
	}
}
