/*
 * Maps DynamicItem objects to and from rows of table_cook_course through the DataBaseHelper. save
 * writes one row, and the three readers build items from eleven selected columns read by position.
 * In every reader, the caller's type argument sets the item's type instead of the stored type
 * column, and the values 6 and 5 choose the picture resource class_cook or class_plan.
 */
package com.norvonix.teacher.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.norvonix.teacher.BbcApplication;
import com.norvonix.teacher.R;
import com.norvonix.teacher.model.DynamicItem;

import java.util.ArrayList;
import java.util.List;

public class CookCourseBase {
	
	
	private DataBaseHelper dbOpenHelper = null;
	
	public CookCourseBase() {
		dbOpenHelper = DataBaseHelper.getInstance(BbcApplication.context);
	}
	
	public void save(DynamicItem model){
		ContentValues contentValue = new ContentValues();
		contentValue.put("id", model.message_id);
		// title is always written as an empty string, so readers get an empty title back for rows
		// saved here.
		contentValue.put("title", "");
		contentValue.put("content", model.content);
		contentValue.put("business_type", model.business_type);
		contentValue.put("begin_time", model.begin_time);
		contentValue.put("end_time", model.end_time);
		contentValue.put("publisher_id", model.publisher_id);
		contentValue.put("ref_id", model.referenceid);
		contentValue.put("type", model.type);
		contentValue.put("publish_time", model.publish_time);
		contentValue.put("publisher_name",model.publisher_name);
		contentValue.put("head_url", model.head_url);
		
		dbOpenHelper.insert("table_cook_course", contentValue);
		
	}
	
	/**
	 * Matches on id together with business_type, using the type argument as the business_type
	 * value, and returns the first matching row or null. For example, type 6 gives picid
	 * class_cook, while any value other than 6 or 5 leaves picid as a new DynamicItem has it.
	 */
	public DynamicItem find(Long message_id, int type){
		DynamicItem scr = null;
		String wherekey[] = {"id", "business_type"};
		String wherevalue[] = {String.valueOf(message_id), String.valueOf(type)};
		String col[] = {"id", "title", "content", "begin_time", "end_time", "publisher_id", "ref_id", "type",
				"publish_time", "publisher_name", "head_url"};
		Cursor cursor = dbOpenHelper.query("table_cook_course", wherekey, wherevalue, col, null);
		if(cursor.moveToNext()){
			scr = new DynamicItem();
			scr.message_id = cursor.getInt(0);
			scr.title = cursor.getString(1);
			scr.content = cursor.getString(2);
			scr.begin_time = cursor.getString(3);
			scr.end_time = cursor.getString(4);
			if(type == 6){
				scr.picid = R.drawable.class_cook;
			}else if(type == 5){
				scr.picid = R.drawable.class_plan;
			}
			scr.publisher_id = cursor.getLong(5);
			scr.referenceid = cursor.getLong(6);
			// Column 7 is selected but not read; the type parameter is copied instead, which is
			// why the getters skip from index 6 to 8.
			scr.type = type;
			scr.publish_time = cursor.getString(8);
			scr.publisher_name = cursor.getString(9);
			scr.head_url = cursor.getString(10);
			
		}
		cursor.close();
		return scr;
	}
	
	/**
	 * The query has no where clause, so type does not filter rows. Each row of the page (offset
	 * startResult, at most maxResult rows) gets the same type and picid from the argument.
	 */
	public List<DynamicItem> getScrollData(int startResult, int maxResult, int type){
		List<DynamicItem> list = new ArrayList<DynamicItem>();
		String sql = "select id, title,content,begin_time,end_time,publisher_id,ref_id,type,publish_time,publisher_name,head_url from table_cook_course limit ?,?";
		Cursor cursor = dbOpenHelper.queryByLimit(sql, String.valueOf(startResult), String.valueOf(maxResult));
		while(cursor.moveToNext()){
			DynamicItem scr = new DynamicItem();	
			scr.message_id = cursor.getInt(0);
			scr.title = cursor.getString(1);
			scr.content = cursor.getString(2);
			scr.begin_time = cursor.getString(3);
			scr.end_time = cursor.getString(4);
			if(type == 6){
				scr.picid = R.drawable.class_cook;
			}else if(type == 5){
				scr.picid = R.drawable.class_plan;
			}
			scr.publisher_id = cursor.getLong(5);
			scr.referenceid = cursor.getLong(6);
			scr.type = type;
			scr.publish_time = cursor.getString(8);
			scr.publisher_name = cursor.getString(9);
			scr.head_url = cursor.getString(10);
			list.add(scr);
		}
		cursor.close();
		return list;
	}
	
	public List<DynamicItem> getLocalData(Long schoolid, Long classid, int type){
		List<DynamicItem> list = new ArrayList<DynamicItem>();
		String col[] = {"id", "title", "content", "begin_time", "end_time", "publisher_id", "ref_id", "type",
				"publish_time", "publisher_name", "head_url"};
		// Only the type column restricts the rows here, whereas find matched business_type
		// instead.
		String wherekey[] = {"type"};
		String wherevalue[] = {String.valueOf(type)};
		Cursor cursor = dbOpenHelper.query("table_cook_course", wherekey, wherevalue, col, null);
		while(cursor.moveToNext()){
			DynamicItem scr = new DynamicItem();	
			scr.message_id = cursor.getInt(0);
			scr.title = cursor.getString(1);
			scr.content = cursor.getString(2);
			scr.begin_time = cursor.getString(3);
			scr.end_time = cursor.getString(4);
			if(type == 6){
				scr.picid = R.drawable.class_cook;
			}else if(type == 5){
				scr.picid = R.drawable.class_plan;
			}
			scr.publisher_id = cursor.getLong(5);
			scr.referenceid = cursor.getLong(6);
			scr.type = type;
			scr.publish_time = cursor.getString(8);
			scr.publisher_name = cursor.getString(9);
			scr.head_url = cursor.getString(10);
			list.add(scr);
		}
		cursor.close();
		return list;
	}

}
