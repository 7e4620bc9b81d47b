package com.ixsara.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Shows an image from a URL in an ImageView, with a default image until it has loaded (and if it
 * fails). The loading itself is done by Universal Image Loader.
 */
public class ImageLoader {

	public ImageLoader(Context context) {
	}

	/**
	 * @param defaultResId shown at once, while loading and on failure
	 * @param unused the caller passes false; it changes nothing here
	 */
	public void DisplayImage(String url, ImageView imageView, int defaultResId, boolean unused) {
		imageView.setImageResource(defaultResId);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultResId)
				.showImageForEmptyUri(defaultResId)
				.showImageOnFail(defaultResId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}
