/*
 * Supplies banner pages to a pager from a list of banner beans. Item views are reused through
 * RecyclingPagerAdapter, and each picture is loaded with ImageLoader, which shows a default image
 * until the picture arrives. When infinite looping is on and there is more than one banner, the
 * reported count becomes Integer.MAX_VALUE, and getView folds each page index back into the list
 * with a modulo.
 */
package com.ixsara.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixsara.bean.HomeBannerUrlBean;
import com.ixsara.imageloader.ImageLoader;
import com.ixsara.php_lejinsuo.R;
import com.ixsara.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面，轮播图片的适配器。
 */
public class AdvertImagePagerAdapter extends RecyclingPagerAdapter {

	/** 上下文 */
	private Context context;

	/** 图片集合 */
	private List<HomeBannerUrlBean> ImageUrlList;

	/** 图片数量 */
	private int size;

	/** 是否无限轮播，默认为false */
	private boolean isInfiniteLoop;

	/** ImageLoader对象 */
	private ImageLoader mLoader;

	private ArrayList<View> mImgs = new ArrayList<View>();
	
	public ArrayList<View> getmImgs() {
		return mImgs;
	}

	public AdvertImagePagerAdapter(Context context,
			List<HomeBannerUrlBean> imageIdList) {
		super();

		this.mImgs.clear();
		this.context = context;
		this.ImageUrlList = imageIdList;
		// size is taken once here and used by getPosition and getView, while getCount reads the
		// list size on every call.
		this.size = imageIdList.size();
		isInfiniteLoop = false;
		mLoader = new ImageLoader(context);
	}

	/**
	 * 获取图片数量。由于无限轮播的设置需要该图片数量大于1。
	 * 当图片的数量大于1的时候，再根据用户设置的是否无限轮播来返回图片的数量。
	 * 如果设置了无限轮播，则返回最大值，否则，返回原来的图片数量。
	 */
	@Override
	public int getCount() {
		// One banner gives 1 and an empty list gives 0, whatever the loop flag is; three banners
		// give 3, or Integer.MAX_VALUE when looping is on.
		return ImageUrlList.size() == 1 ? 1 : ImageUrlList.size() > 1 ? isInfiniteLoop ? Integer.MAX_VALUE : ImageUrlList
				.size() : 0;
	}

	/**
	 * 获取图片当前的位置，主要针对无限轮播
	 */
	private int getPosition(int position) {
		// With size 3, page 7 maps to banner 1; a size of zero returns 0 instead of dividing by
		// zero.
		return size == 0 ? 0 : position % size;
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		if (view == null) {
			view = View.inflate(context, R.layout.advance_items, null);
		}
		ImageView imageView = ViewHolder.get(view, R.id.banner_imageView);
		// With no banners, the inflated layout is returned and no image is requested.
		if (size != 0) {
			HomeBannerUrlBean homeBannerUrlBean = ImageUrlList.get(getPosition(position));
			mLoader.DisplayImage(homeBannerUrlBean.ImageUrl, imageView, // 显示图片
					R.mipmap.default_1, false);
		}
		return view;
	}

	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	/**
	 * Returns this so the call can be chained onto the constructor.
	 */
	public AdvertImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}
}
