/*
 * A Gallery subtype with no added behaviour.
 */
package com.norvonix.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * Photo gallery of the take-photo and photo-edit screens (main_gallery). It adds nothing to
 * Gallery; it only gives the layouts their own tag.
 */
public class MyGallery extends Gallery {

	/**
	 * Only the XML constructor exists, so it can be created from layouts but not in code.
	 */
	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
