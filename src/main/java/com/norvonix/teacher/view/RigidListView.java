/*
 * Vertical LinearLayout that builds all adapter views at once inside a scrolling parent, with
 * optional dividers, item backgrounds and a click listener. It never recycles views.
 */
package com.norvonix.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Non-scrolling list for use inside a ListView row: a vertical LinearLayout that holds one view
 * per adapter item, built when the adapter is set, with a divider between items.
 */
public class RigidListView extends LinearLayout {
	/**
	 * 0 means no divider is added.
	 */
	private int mDivider = 0;
	private int mDividerHeight;
	private int mItemSelector = 0;
	private OnItemClickListener mOnItemClickListener;

	public RigidListView(Context context) {
		this(context, null);
	}

	public RigidListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * Drawable put between two items, at its own height or 1 pixel.
	 */
	public void setDivider(int drawableRes) {
		mDivider = drawableRes;
		// Reads the drawable right away; call it before setAdapter, because dividers are only
		// created there.
		int height = getResources().getDrawable(drawableRes).getIntrinsicHeight();
		mDividerHeight = height > 0 ? height : 1;
	}

	/**
	 * Background (usually a state list) given to every item.
	 */
	public void setItemSelector(int drawableRes) {
		mItemSelector = drawableRes;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	public void setAdapter(final ListAdapter adapter) {
		// Rebuilds every child; data changes show only after setAdapter is called again.
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A divider goes before every item except the first, so 3 items make 2 dividers and 5
			// children.
			if (i > 0 && mDivider != 0) {
				View divider = new View(getContext());
				divider.setBackgroundResource(mDivider);
				addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, mDividerHeight));
			}
			// No view is ever reused, so each call inflates or creates a fresh row.
			View item = adapter.getView(i, null, this);
			if (mItemSelector != 0) {
				// Replaces any background the adapter gave the row.
				item.setBackgroundResource(mItemSelector);
			}
			// Copied into a final local so each click handler keeps its own index.
			final int position = i;
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						// Passes the adapter index, which counts items only and skips dividers.
						mOnItemClickListener.onItemClick(v, adapter, position);
					}
				}
			});
			addView(item);
		}
	}

	public interface OnItemClickListener {
		public void onItemClick(View view, ListAdapter adapter, int position);
	}
}
