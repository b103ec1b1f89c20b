/*
 * Writes a verbose log line under the given tag.
 */
package com.norvonix.teacher.common.util;

import android.util.Log;

/**
 * 日志输出（CommonParams 用来打印请求地址）。
 */
public class L {

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}
}
