/*
 * Shows a short toast from either a text or a string resource.
 */
package com.norvonix.teacher.common.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 短时间 Toast 提示。
 */
public class T {

	public static void showShort(Context context, CharSequence text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showShort(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
