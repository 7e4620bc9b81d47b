package com.ixsara.view;

/**
 * Shows a loaded image as a circle: UIL 1.9.5 ships this displayer, so this hands on to it.
 */
public class CircleBitmapDisplayer extends com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer {

	public CircleBitmapDisplayer() {
		super();
	}
}
