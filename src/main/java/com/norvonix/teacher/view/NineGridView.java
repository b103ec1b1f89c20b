/*
 * A ViewGroup that lays out at most nine image cells in a three-column square grid. setAdapter,
 * setNeedDownload and setOnDeleteListener each lead to refresh. refresh reuses child cells, adding
 * new ones only when needed, loads images through ImageLoader and shows or hides the delete marks.
 * onMeasure and onLayout then size and place only the first mShown children.
 */
package com.norvonix.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonix.teacher.common.util.ImageUtils;

import java.util.ArrayList;

/**
 * Shows up to nine images (server urls or "file://" paths) as square cells, three per row, and
 * is as tall as its rows. With an OnDeleteListener each cell gets a delete mark; a tap on it
 * calls delete(pos), and the grid then redraws from the list it was given, which the listener
 * is expected to have changed.
 */
public class NineGridView extends ViewGroup {
	private static final int COLUMNS = 3;
	private static final int MAX = 9;

	private int mGap;
	private ArrayList<String> mUrls = new ArrayList<String>();
	/** Number of cells in use; further child views are kept GONE for reuse. */
	private int mShown = 0;
	/** true when the urls are on the server: the loaded files are then kept in the disk cache. */
	private boolean mNeedDownload = false;
	private OnDeleteListener mOnDeleteListener;

	public NineGridView(Context context) {
		this(context, null);
	}

	public NineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A 4dp gap, converted to pixels; used both between columns and between rows.
		mGap = (int) (4 * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * The list is kept, not copied.
	 */
	public void setAdapter(ArrayList<String> urls) {
		// The list is read again on every refresh, so later edits by the caller appear only after
		// notifyDataSetChanged or a delete tap.
		mUrls = urls;
		refresh();
	}

	public void notifyDataSetChanged(ArrayList<String> urls) {
		setAdapter(urls);
	}

	public void setNeedDownload(boolean needDownload) {
		// Redraws only when the value actually changes.
		if (mNeedDownload != needDownload) {
			mNeedDownload = needDownload;
			refresh();
		}
	}

	public void setOnDeleteListener(OnDeleteListener l) {
		mOnDeleteListener = l;
		// Redraws so delete marks appear or disappear straight away.
		refresh();
	}

	private void refresh() {
		// Urls beyond the ninth are ignored; an empty list shows no cells and measures zero height
		// plus padding.
		mShown = Math.min(mUrls.size(), MAX);
		// Built on each refresh from the shared album options, changing only whether loaded files
		// go to disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cloneFrom(ImageUtils.optionAlbum).cacheOnDisk(mNeedDownload).build();
		for (int i = 0; i < mShown; i++) {
			// Cells are created one at a time exactly when the index reaches the child count, so
			// children never outnumber the largest list shown so far.
			if (i == getChildCount()) {
				addView(createCell());
			}
			ViewGroup cell = (ViewGroup) getChildAt(i);
			cell.setVisibility(View.VISIBLE);
			// Child 0 is the image and child 1 the delete mark, matching the order in createCell.
			ImageLoader.getInstance().displayImage(mUrls.get(i), (ImageView) cell.getChildAt(0), options);
			View delete = cell.getChildAt(1);
			// The tag is the cell's current index, which the delete handler reads.
			delete.setTag(i);
			delete.setVisibility(mOnDeleteListener != null ? View.VISIBLE : View.GONE);
		}
		// Extra cells are hidden, not removed, so a longer list later reuses them.
		for (int i = mShown; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(View.GONE);
		}
		// The row count may have changed, so the height must be measured again.
		requestLayout();
	}

	private View createCell() {
		FrameLayout cell = new FrameLayout(getContext());
		ImageView image = new ImageView(getContext());
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		cell.addView(image, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		ImageView delete = new ImageView(getContext());
		delete.setImageResource(android.R.drawable.ic_delete);
		delete.setOnClickListener(mDeleteClick);
		cell.addView(delete, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		return cell;
	}

	private View.OnClickListener mDeleteClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The listener must remove the entry from the same list passed to setAdapter, because
			// refresh reads that list again.
			mOnDeleteListener.delete((Integer) v.getTag());
			refresh();
		}
	};

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Width 330px, no padding and an 8px gap (density 2) give (330 - 16) / 3 = 104px per cell;
		// the integer division drops any remainder.
		int cellSize = (width - getPaddingLeft() - getPaddingRight() - mGap * (COLUMNS - 1)) / COLUMNS;
		int cellSpec = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
		for (int i = 0; i < mShown; i++) {
			getChildAt(i).measure(cellSpec, cellSpec);
		}
		// Rounds up: 4 images give (4 + 2) / 3 = 2 rows, so height is 2*104 + 8 = 216 plus
		// padding.
		int rows = (mShown + COLUMNS - 1) / COLUMNS;
		int height = rows == 0 ? 0 : rows * cellSize + (rows - 1) * mGap;
		setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < mShown; i++) {
			View child = getChildAt(i);
			// Cells are square, so the measured width also serves as the height.
			int size = child.getMeasuredWidth();
			// Index 4 goes to column 1, row 1, so left = padding + 112 and top = padding + 112
			// with 104px cells and an 8px gap.
			int left = getPaddingLeft() + (i % COLUMNS) * (size + mGap);
			int top = getPaddingTop() + (i / COLUMNS) * (size + mGap);
			child.layout(left, top, left + size, top + size);
		}
	}

	public interface OnDeleteListener {
		public void delete(int pos);
	}
}
