package com.ixsara.base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over the caller's own list: screens refill that list and call
 * notifyDataSetChanged(). Subclasses give getView. Q (the list view type) is not used here.
 */
public abstract class QLBaseAdapter<T, Q> extends BaseAdapter {

	protected Context context;
	protected List<T> list;

	public QLBaseAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
