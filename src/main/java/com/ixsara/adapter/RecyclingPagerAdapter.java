package com.ixsara.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A PagerAdapter that works like a list adapter: subclasses build pages in getView, and a page
 * taken off the pager is kept and handed back to getView as convertView.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

	/** Views taken off the pager, waiting to be reused. */
	private final List<View> mScrap = new ArrayList<View>();

	public RecyclingPagerAdapter() {
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View convertView = mScrap.isEmpty() ? null : mScrap.remove(mScrap.size() - 1);
		View view = getView(position, convertView, container);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		mScrap.add(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/** Returns the page for position, reusing convertView (an old page, or null) if it can. */
	public abstract View getView(int position, View convertView, ViewGroup container);
}
