/*
 * Keeps teachers in a static ArrayList shared by all instances, which each constructor call
 * replaces with an empty list. Lookups return null for an out-of-range position or an unknown id.
 */
package com.norvonix.teacher.model;

import java.util.ArrayList;

public class TeacherListData {
	
	private static ArrayList <TeacherItem> listData;

	public TeacherListData() {
		listData = new ArrayList <TeacherItem> ();
	}
	
	public int getCount() {
		return listData.size();
	}
	
	public TeacherItem getItem(int position) {
		if (position >= 0 && position <= listData.size() -1) {
			return listData.get(position);
		} else {
			return null;
		}
	}
	
	public TeacherItem getItemById(long id) {
		for (TeacherItem item : listData) {
			if (item.teacher_id == id) {
				return item;
			}
		}
		return null;
	}

	
	public void clearAllStudentSelected() {
		for (TeacherItem item : listData) {
		}
	}
	
	/**
	 * 清除数据
	 */
	public void clearData() {
		if (listData != null) {
			listData.clear();			
		}
	}
}
