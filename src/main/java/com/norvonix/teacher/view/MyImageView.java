/*
 * ImageView drawn through its own matrix. The matrix is rebuilt whenever the drawable, the view
 * size or the zoom factor changes, so all three stay consistent.
 */
package com.norvonix.teacher.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Zoomable image of the image viewer. Scale 1 fits the whole image into the view, centred;
 * zoomTo enlarges it around the view centre, up to getMaxZoom. A new image starts at scale 1.
 */
public class MyImageView extends ImageView {
	private static final float MINI_ZOOM = 1f;
	private static final float MAX_ZOOM = 3f;

	/**
	 * Multiplier on the fit scale; 1 means fitted.
	 */
	private float scale = MINI_ZOOM;
	private Matrix matrix = new Matrix();

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// MATRIX scale type is needed for setImageMatrix to take effect.
		setScaleType(ScaleType.MATRIX);
	}

	public float getScale() {
		return scale;
	}

	public float getMiniZoom() {
		return MINI_ZOOM;
	}

	public float getMaxZoom() {
		return MAX_ZOOM;
	}

	/**
	 * No clamping is done here; callers keep the value between getMiniZoom and getMaxZoom.
	 */
	public void zoomTo(float scale) {
		this.scale = scale;
		updateMatrix();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Every new drawable starts fitted, whatever zoom the previous one had.
		scale = MINI_ZOOM;
		updateMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateMatrix();
	}

	/**
	 * Waits for both a drawable with a size and a laid-out view. It also runs from the super
	 * constructor, before the fields are set, where the width is still 0.
	 */
	private void updateMatrix() {
		Drawable d = getDrawable();
		int vw = getWidth();
		int vh = getHeight();
		if (d == null || vw == 0 || vh == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		// View 600x800 and image 1200x800 give min(0.5, 1) = 0.5. At scale 2 that becomes s = 1.0,
		// and the translate below is ((600-1200)/2, 0) = (-300, 0), centring the enlarged image.
		float s = Math.min((float) vw / dw, (float) vh / dh) * scale;
		// Reset first, because postScale and postTranslate add to whatever the matrix already
		// holds.
		matrix.reset();
		matrix.postScale(s, s);
		matrix.postTranslate((vw - dw * s) / 2f, (vh - dh * s) / 2f);
		setImageMatrix(matrix);
	}
}
