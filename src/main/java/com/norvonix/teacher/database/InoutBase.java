/*
 * Stores and reads records holding teacher, student and parent names, a sign time, a type and a
 * description, in the table_inout table, through the helper that DataBaseHelper.getInstance
 * returns. saveDynamic maps an item's fields to columns and inserts one row. find, getScrollData
 * and getLocalLimitData each run a query and copy every cursor row into a new InoutItem by column
 * position. All three readers select the same seven columns in the same order, so each field's
 * cursor index must stay in step with that order.
 */
package com.norvonix.teacher.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.norvonix.teacher.BbcApplication;
import com.norvonix.teacher.model.InoutItem;

import java.util.ArrayList;
import java.util.List;

public class InoutBase {
	
	private DataBaseHelper dbOpenHelper = null;

	public InoutBase() {
		// The context is read from BbcApplication.context when the object is built, and the helper
		// returned at that moment is kept for the object's lifetime.
		dbOpenHelper = DataBaseHelper.getInstance(BbcApplication.context);
	}
	
	/**
	 * 入库 操作
	 * @param item 对象
	 */
	public void saveDynamic(InoutItem item) {
		ContentValues contentValue = new ContentValues();
		// The item's message_id becomes the row's id column, which find and getLocalLimitData
		// later use to select rows.
		contentValue.put("id", item.message_id);
		contentValue.put("teacher_name", item.teacher_name);
		contentValue.put("student_name", item.student_name);
		contentValue.put("sign_time", item.sign_time);
		contentValue.put("parent_name",item.parent_name);
		contentValue.put("type", item.type);
		contentValue.put("description", item.description);
		dbOpenHelper.insert("table_inout", contentValue);
	}
	
	/**
	 * 根据id 查找
	 * @param id
	 * @return
	 */
	public InoutItem find(Long id) {
		InoutItem item = null;
		String[] whereArgs = new String[] { "id" };
		// A null id becomes the text "null" through String.valueOf(Object), not an SQL NULL.
		String[] whereArgsValues = new String[] { String.valueOf(id) }; 
		String[] column =  new String[] {"id","teacher_name","student_name","sign_time","parent_name","type","description"};
		Cursor cursor = dbOpenHelper.query("table_inout", whereArgs, whereArgsValues,column,null);
		// Only the first row is read; when nothing matches, item stays null and null is returned
		// to the caller.
		if (cursor.moveToNext()) {
			item = new InoutItem();
			item.message_id = cursor.getLong(0);
			item.teacher_name = cursor.getString(1);
			item.student_name = cursor.getString(2);
			item.sign_time = cursor.getString(3);
			item.parent_name = cursor.getString(4);
			item.type = cursor.getInt(5);
			item.description = cursor.getString(6);
		}
		cursor.close(); 
		return item;
	}
	
	/**
	 * 查询滚动数据 ，根据startResult 和 maxResult 来查询
	 * @return
	 */
	public List<InoutItem> getScrollData(Long startResult , Long maxResult) {
		List<InoutItem> items = new ArrayList<InoutItem>();
		// SQLite reads "limit a,b" as offset a and count b, so startResult 20 with maxResult 10
		// skips 20 rows and returns at most 10; with no order by, which rows those are follows
		// SQLite's scan order.
		String sql = "select id, teacher_name,student_name,sign_time,parent_name,type,description from table_inout limit ?,?";
		String begin = String.valueOf(startResult);
		// Despite its name, end carries the number of rows to return, not a last position.
		String end = String.valueOf(maxResult);
		Cursor cursor = dbOpenHelper.queryByLimit(sql, begin, end);
		while (cursor.moveToNext()) {
			InoutItem item = new InoutItem();
			item.message_id = cursor.getLong(0);
			item.teacher_name = cursor.getString(1);
			item.student_name = cursor.getString(2);
			item.sign_time = cursor.getString(3);
			item.parent_name = cursor.getString(4);
			item.type = cursor.getInt(5);
			item.description = cursor.getString(6);
			
			items.add(item);
		}
		cursor.close();
		return items;
	}
	
	/**
	 * 根据maxid 查询本地数据
	 * @return
	 */
	public List<InoutItem> getLocalLimitData(Long maxid) {
		List<InoutItem> items = new ArrayList<InoutItem>();
		String[] column =  new String[] {"id","teacher_name","student_name","sign_time","parent_name","type","description"};
		// Uses the same column order as find, so the index reads below match it; maxid reaches
		// queryByIdForLimit as text.
		Cursor cursor = dbOpenHelper.queryByIdForLimit("table_inout", column,"id", "id", String.valueOf(maxid));
		while (cursor.moveToNext()) {
			InoutItem item = new InoutItem();
			item.message_id = cursor.getLong(0);
			item.teacher_name = cursor.getString(1);
			item.student_name = cursor.getString(2);
			item.sign_time = cursor.getString(3);
			item.parent_name = cursor.getString(4);
			item.type = cursor.getInt(5);
			item.description = cursor.getString(6);
			
			items.add(item);
		}
		cursor.close();
		return items;
	}
}
