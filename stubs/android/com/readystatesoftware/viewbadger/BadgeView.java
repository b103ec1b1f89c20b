/*
 * Stand-in for the outside library class com.readystatesoftware.viewbadger.BadgeView
 * (android-viewbadger), which no package registry serves. Written from the app's callers only
 * (DynamicAdapter): the constructor with a target view and show(); text and size are set with
 * the inherited TextView methods.
 */
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Small red count label drawn over the top right corner of a target view. show() adds it next to
 * the target and removes any badge an earlier BadgeView put on the same target, so repeated binds
 * do not stack badges.
 */
public class BadgeView extends TextView {
	private View target;

	public BadgeView(Context context, View target) {
		super(context);
		this.target = target;
		float density = context.getResources().getDisplayMetrics().density;
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.parseColor("#E53935"));
		background.setCornerRadius(8 * density);
		setBackgroundDrawable(background);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		int pad = (int) (4 * density);
		setPadding(pad, 0, pad, 0);
		setVisibility(View.GONE);
	}

	/**
	 * A RelativeLayout parent takes the badge aligned to the target's top and right edges (the
	 * target needs an id); a FrameLayout parent takes it at its top right. Any other parent gets
	 * the target wrapped in a new FrameLayout in the target's place.
	 */
	public void show() {
		ViewGroup parent = (ViewGroup) target.getParent();
		for (int i = parent.getChildCount() - 1; i >= 0; i--) {
			View child = parent.getChildAt(i);
			if (child instanceof BadgeView && ((BadgeView) child).target == target) {
				parent.removeViewAt(i);
			}
		}
		if (parent instanceof RelativeLayout && target.getId() != View.NO_ID) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_TOP, target.getId());
			lp.addRule(RelativeLayout.ALIGN_RIGHT, target.getId());
			parent.addView(this, lp);
		} else {
			if (!(parent instanceof FrameLayout)) {
				FrameLayout container = new FrameLayout(getContext());
				int index = parent.indexOfChild(target);
				ViewGroup.LayoutParams lp = target.getLayoutParams();
				parent.removeView(target);
				parent.addView(container, index, lp);
				// The container keeps the margins and weight; the target just fills it.
				container.addView(target, new FrameLayout.LayoutParams(
						lp.width == ViewGroup.LayoutParams.WRAP_CONTENT ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT,
						lp.height == ViewGroup.LayoutParams.WRAP_CONTENT ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT));
				parent = container;
			}
			parent.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		}
		setVisibility(View.VISIBLE);
	}
}
