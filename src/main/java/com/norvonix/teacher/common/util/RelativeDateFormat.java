/*
 * Turns a timestamp into a short Chinese relative-time label. It measures the gap to the current
 * clock and picks a unit from a ladder of thresholds. The string overload parses yyyy-MM-dd
 * HH:mm:ss text and delegates to the Date overload, whose unit conversions chain from milliseconds
 * up through days.
 */
package com.norvonix.teacher.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RelativeDateFormat {



	private static final long ONE_MINUTE = 60 * 1000L;
	private static final long ONE_HOUR = 60 * ONE_MINUTE;
	private static final String ONE_SECOND_AGO = "秒前";
	private static final String ONE_MINUTE_AGO = "分钟前";
	private static final String ONE_HOUR_AGO = "小时前";
	private static final String ONE_DAY_AGO = "天前";
	private static final String ONE_MONTH_AGO = "月前";
	private static final long ONE_DAY = 24 * ONE_HOUR;


	private static final String ONE_YEAR_AGO = "年前";
	private static final long ONE_WEEK = 7 * ONE_DAY;

	public static void main(final String[] args) throws ParseException {
		final SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		final Date date = formatter.parse("2013-11-11 18:35:35");
		System.out.println(RelativeDateFormat.format(date));
	}

	/**
	 * Returns an empty string for null or empty input, and returns the input unchanged if it does
	 * not parse.
	 */
	public static String format(String date_str) {
		if (null == date_str || date_str.equals(""))
			return "";
		String result = date_str;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = formatter.parse(date_str);
			result = format(date);
		} catch (ParseException e) {
		}
		return result;
	}

	public static String format(final Date date) {
		// Positive for a past date; a future date gives a negative delta, which lands in the first
		// branch and is clamped to 1 second.
		final long delta = new Date().getTime() - date.getTime();
		String result = "";
		if (delta < 1L * ONE_MINUTE) {
			long seconds = toSeconds(delta);
			seconds = (seconds <= 0) ? 1 : seconds;
			result = seconds + ONE_SECOND_AGO;
		} else if (delta < 45L * ONE_MINUTE) {
			long minutes = toMinutes(delta);
			minutes = (minutes <= 0) ? 1 : minutes;
			result = minutes + ONE_MINUTE_AGO;
		} else if (delta < 24L * ONE_HOUR) {
			long hours = toHours(delta);
			hours = (hours <= 0) ? 1 : hours;
			result = hours + ONE_HOUR_AGO;
		} else if (delta < 48L * ONE_HOUR) {
			result = "昨天";
		} else if (delta < 30L * ONE_DAY) {
			long days = toDays(delta);
			days = (days <= 0) ? 1 : days;
			result = days + ONE_DAY_AGO;
		} else if (delta < 12L * 4L * ONE_WEEK) {
			long months = toMonths(delta);
			months = (months <= 0) ? 1 : months;
			result = months + ONE_MONTH_AGO;
		} else {
			long years = toYears(delta);
			years = (years <= 0) ? 1 : years;
			result = years + ONE_YEAR_AGO;
		}
		return result;
	}

	private static long toSeconds(final long date) {
		return date / 1000L;
	}

	private static long toMinutes(final long date) {
		return toSeconds(date) / 60L;
	}

	private static long toHours(final long date) {
		return toMinutes(date) / 60L;
	}

	private static long toDays(final long date) {
		return toHours(date) / 24L;
	}

	private static long toMonths(final long date) {
		return toDays(date) / 30L;
	}

	private static long toYears(final long date) {
		return toDays(date) / 365L;
	}
}
