/*
 * Gallery that lets a GestureDetector observe every touch before normal gallery handling.
 */
package com.norvonix.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery of the image viewer. Every touch event is also passed to the detector given by
 * setDetector, so the viewer can zoom the selected image on double tap.
 */
public class MyImageGallery extends Gallery {
	/**
	 * Null until setDetector; touches then go only to the gallery.
	 */
	private GestureDetector detector;

	public MyImageGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDetector(GestureDetector detector) {
		this.detector = detector;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector only watches; the gallery still scrolls and selects as usual.
		if (detector != null) {
			detector.onTouchEvent(ev);
		}
		// The gallery's own result is returned; what the detector returned is ignored.
		return super.dispatchTouchEvent(ev);
	}
}
