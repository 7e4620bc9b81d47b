package com.ixsara.utils;

import com.ixsara.php_lejinsuo.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Universal Image Loader options: default_1 while loading, for an empty URI and on failure.
 */
public class ImageUtil {

	private static DisplayImageOptions options;

	public static DisplayImageOptions getImageOptions() {
		if (options == null) {
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.mipmap.default_1)
					.showImageForEmptyUri(R.mipmap.default_1)
					.showImageOnFail(R.mipmap.default_1)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.build();
		}
		return options;
	}
}
