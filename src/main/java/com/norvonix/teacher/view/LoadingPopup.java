/*
 * Centred, focusable popup that shows a loading layout while work runs.
 */
package com.norvonix.teacher.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.norvonix.teacher.R;

/**
 * "Loading" popup (layout login_loading_pop) shown in the middle of an activity while a request
 * runs: new LoadingPopup(activity).create().showFromCenter(), later dismiss().
 */
public class LoadingPopup extends PopupWindow {
	/**
	 * Used for inflating the content and for the decor view that serves as the show anchor.
	 */
	private Activity mActivity;

	public LoadingPopup(Activity activity) {
		super(activity);
		mActivity = activity;
	}

	public LoadingPopup create() {
		// Inflated with no parent, so root layout params from the file are dropped; size comes
		// from the two calls below.
		setContentView(LayoutInflater.from(mActivity).inflate(R.layout.login_loading_pop, null));
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable: taps and keys do not reach the activity while it shows (no second login
		// tap); a tap outside it or the back key only closes it.
		setFocusable(true);
		return this;
	}

	/**
	 * Needs the activity window to be attached (call it from a click, not from onCreate).
	 */
	public void showFromCenter() {
		// The decor view only supplies the window token. Gravity.CENTER with zero offsets places
		// the popup in the middle of the window.
		showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
}
