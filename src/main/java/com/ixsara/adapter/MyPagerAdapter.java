package com.ixsara.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.HashMap;
import java.util.Iterator;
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
	 * may put it on a new page before it takes down the old one (a jump keeps the old pages until it
	 * ends). Each page's object is its position, so the pager matches a view only to the page it was
	 * last put on, and destroyItem leaves a view alone that has moved on.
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
		return object.equals(mShownAt.get(view));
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
		return position;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Iterator<Map.Entry<View, Integer>> shown = mShownAt.entrySet().iterator();
		while (shown.hasNext()) {
			Map.Entry<View, Integer> entry = shown.next();
			if (entry.getValue() == position) {
				container.removeView(entry.getKey());
				shown.remove();
			}
		}
	}
}
