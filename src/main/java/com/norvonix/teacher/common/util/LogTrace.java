/*
 * Static helpers that write messages to Android's log under one shared tag. The one-argument forms
 * log at error level, while trace(String, int) picks the level from type and drops null messages.
 */
package com.norvonix.teacher.common.util;

import android.util.Log;

public class LogTrace {
	private final static String TAGINFO = "bbclog";

	public static void trace(String str) {
		if (str == null) {
			str = "java.lang.NullPointerException";
		}
		Log.e(TAGINFO, str);

	}

	public static void trace(int value) {
		trace("" + value);

	}

	// type: 1 = info, 2 = warn, 3 = error, anything else = info
	public static void trace(String str, int type) {
		if (str != null) {
			switch (type) {
			case 1:
				Log.i(TAGINFO, str);
				break;
			case 2:
				Log.w(TAGINFO, str);
				break;
			case 3:
				Log.e(TAGINFO, str);
				break;
			default:
				Log.i(TAGINFO, str);
				break;
			}
		}
	}
}
