/*
 * One attendance record with sign time, names, type and description, ordered newest first for list
 * display.
 */
package com.norvonix.teacher.model;

/**
 * 宝宝考勤记录（入园、出园、请假）。
 * Sorted newest first by message_id, like AbsenceItem, for the list whose "load more" adds older
 * records at the bottom.
 */
public class InoutItem implements Comparable<InoutItem> {

	public long message_id;
	public String teacher_name;
	public String student_name;
	public String sign_time;
	public String parent_name;
	/** 1 入园，2 出园，3 请假 */
	public int type;
	public String description;

	@Override
	public int compareTo(InoutItem item) {
		if (message_id == item.message_id) {
			return 0;
		}
		// A larger id sorts first: for ids 7 and 5, 7 against 5 gives -1, so 7 is listed above 5.
		// Comparing instead of subtracting avoids long-to-int overflow.
		return message_id > item.message_id ? -1 : 1;
	}
}
