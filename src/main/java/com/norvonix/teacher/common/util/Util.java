/*
 * Static helpers for request strings, JSON, splitting, hashing, showing server times and the soft
 * keyboard. Most time helpers go through reformat, which parses with one pattern and prints with
 * another. getRightDisplayTime tries the minute pattern first and then falls back to the date-only
 * pattern.
 */
package com.norvonix.teacher.common.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用工具：请求参数拼接、JSON 解析、时间显示、MD5、软键盘。
 * Times come from the server as 'yyyy-MM-dd HH:mm:ss' (or 'yyyy-MM-dd' for begin/end dates).
 * Null or empty times give "", and text that does not parse is returned unchanged.
 */
public class Util {

	/**
	 * GET 参数：?k1=v1&k2=v2，直接拼在地址后面。
	 */
	public static String buildGetParams(int count, String[] keys, Object[] values) {
		// Example: keys {"a", "b"} with values {1, "x y"} give "?a=1&b=x+y".
		return "?" + buildPostParams(count, keys, values);
	}

	/**
	 * POST 表单：k1=v1&k2=v2。Each value is String.valueOf'd and URL-encoded as UTF-8.
	 */
	public static String buildPostParams(int count, String[] keys, Object[] values) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append('&');
			}
			// Keys are appended as they are and only values are encoded. A null value becomes
			// "null". count must not exceed either array's length.
			sb.append(keys[i]).append('=').append(URLEncoding(String.valueOf(values[i])));
		}
		return sb.toString();
	}

	/**
	 * 返回 null 表示不是 JSON 对象。
	 */
	public static JSONObject strToJObj(String str) {
		// Returns null both for null input and for text that is not a JSON object.
		if (str == null) {
			return null;
		}
		try {
			return new JSONObject(str);
		} catch (JSONException e) {
			return null;
		}
	}

	public static String URLEncoding(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a required charset, so the unencoded fallback is not expected to run.
			return s;
		}
	}

	/**
	 * 按 sep 原样切分（不是正则）。
	 */
	public static String[] split2(String s, String sep) {
		ArrayList<String> parts = new ArrayList<String>();
		int start = 0;
		int index;
		// Unlike String.split, empty pieces are kept: "a||b" split on "|" gives "a", "" and "b",
		// and a trailing separator gives a trailing "".
		while ((index = s.indexOf(sep, start)) >= 0) {
			parts.add(s.substring(start, index));
			start = index + sep.length();
		}
		parts.add(s.substring(start));
		return parts.toArray(new String[parts.size()]);
	}

	public static String getMD5Str(String s) {
		return MD5Utils.compile(s);
	}

	/**
	 * 日期：yyyy-MM-dd
	 */
	public static String formatBirthday(String dateTime) {
		return reformat(dateTime, "yyyy-MM-dd", "yyyy-MM-dd");
	}

	/**
	 * 列表显示时间：yyyy-MM-dd HH:mm，只有日期时显示 yyyy-MM-dd。
	 */
	public static String getRightDisplayTime(String dateTime) {
		if (dateTime == null || dateTime.length() == 0) {
			return "";
		}
		try {
			// parse stops at the end of the pattern, so seconds after the minutes are ignored and
			// dropped. Text with only a date fails here and goes to formatBirthday.
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateTime);
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
		} catch (ParseException e) {
			return formatBirthday(dateTime);
		}
	}

	/**
	 * 回复时间：MM-dd HH:mm
	 */
	public static String getSimpleTime(String dateTime) {
		// The year is parsed and left out of the output. Seconds, if present, are ignored.
		return reformat(dateTime, "yyyy-MM-dd HH:mm", "MM-dd HH:mm");
	}

	public static String getYmd(String dateTime) {
		return reformat(dateTime, "yyyy-MM-dd", "yyyy-MM-dd");
	}

	public static String getHms(String dateTime) {
		return reformat(dateTime, "yyyy-MM-dd HH:mm:ss", "HH:mm:ss");
	}

	public static void showKeyBoard(Context context, View view) {
		// showSoftInput acts only on a focused view, so focus is requested first.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, 0);
	}

	public static void hideKeyBoard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any view attached to the window gives the token that hides the keyboard.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * A new SimpleDateFormat per call, because it is not thread-safe.
	 */
	private static String reformat(String dateTime, String in, String out) {
		if (dateTime == null || dateTime.length() == 0) {
			return "";
		}
		try {
			Date date = new SimpleDateFormat(in).parse(dateTime);
			return new SimpleDateFormat(out).format(date);
		} catch (ParseException e) {
			return dateTime;
		}
	}
}
