/*
 * Stand-in for the outside library class com.polites.android.GestureImageView (gesture-imageview),
 * which no package registry serves. Written from the app's callers only (item_pager_image,
 * PageAdapter, ImagePagerActivity): a plain ImageView without pinch zoom.
 */
package com.polites.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image of the picture pager. The app uses only ImageView members on it.
 */
public class GestureImageView extends ImageView {

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
