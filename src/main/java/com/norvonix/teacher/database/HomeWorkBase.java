/*
 * Maps homework DynamicItem objects to rows of TABLE_HOMEWORK and back through the shared
 * DataBaseHelper. save writes one row with state 0. The read methods select the same nine columns
 * in the same order and fill each item from fixed cursor indexes. They also set type 9 and the
 * homework drawable, which the table does not store. Reads differ only in which rows they pick:
 * one id, an offset/count page, every row, or up to ten below a given id.
 */
package com.norvonix.teacher.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.norvonix.teacher.BbcApplication;
import com.norvonix.teacher.R;
import com.norvonix.teacher.model.DynamicItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores homework items in the local database and reads them back.
 */
public class HomeWorkBase {
	/**
	 * Comes from getInstance, so every HomeWorkBase shares one helper and one open database.
	 */
	private DataBaseHelper dbOpenHelper=null;
	
	public HomeWorkBase(){
		dbOpenHelper=DataBaseHelper.getInstance(BbcApplication.context);
	}
	
	/**
	 * message_id goes to the id column and referenceid to ref_id. state is always written as 0,
	 * which getInitStateCount counts. Nothing checks for an existing row, so saving the same item
	 * twice stores two rows.
	 */
	public void save(DynamicItem homework){
		ContentValues contentValue = new ContentValues();
		contentValue.put("id", homework.message_id);
		contentValue.put("title", homework.title);
		contentValue.put("content", homework.content);
		contentValue.put("publisher_id", homework.publisher_id);
		contentValue.put("publish_time", homework.publish_time);
		contentValue.put("ref_id", homework.referenceid);
		contentValue.put("state", 0);
		contentValue.put("publisher_name", homework.publisher_name);
		contentValue.put("head_url", homework.head_url);
		
		dbOpenHelper.insert(DataBaseHelper.TABLE_HOMEWORK, contentValue);

	}
	
	/**
	 * One key with one value, so the helper binds the id as a parameter. Returns null when no row
	 * matches; if duplicates exist, only the first row read is used.
	 */
	public DynamicItem find(Long id) {
		DynamicItem homework = null;
		Cursor cursor = null;
		String[] wherekey=new String[1];
		wherekey[0]="id";
		String[] wherevalue=new String[1];
		wherevalue[0]=String.valueOf(id);
		// The order of this array fixes the cursor indexes read below: 0 id, 3 ref_id, 4
		// publisher_id, 6 state, 8 head_url.
		String [] category=new String[9];
		category[0]="id";
		category[1]="title";
		category[2]="content";
		category[3]="ref_id";
		category[4]="publisher_id";
		category[5]="publish_time";
		category[6]="state";
		category[7]="publisher_name";
		category[8]="head_url";

		cursor=dbOpenHelper.query(DataBaseHelper.TABLE_HOMEWORK,wherekey,wherevalue,category,null);
		if (cursor.moveToNext()) {
			homework= new DynamicItem();
			homework.message_id=cursor.getInt(0);
			// Type 9 and the drawable are not stored in the table, so they are set here on every
			// item read.
			homework.type=9;
			homework.title=cursor.getString(1);
			homework.content=cursor.getString(2);
			homework.picid=R.drawable.class_homework;
			homework.referenceid=cursor.getLong(3);
			homework.publisher_id=cursor.getLong(4);
			homework.publish_time=cursor.getString(5);
			homework.state=cursor.getInt(6);
			homework.publisher_name=cursor.getString(7);
			homework.head_url=cursor.getString(8);
			
		}
		cursor.close();
		return homework;
	}
	
	/**
	 * startResult is the row offset and maxResult the row count, bound to limit ?,? in that order;
	 * for example 20 and 10 return at most ten rows after the first twenty. With no ORDER BY, rows
	 * come back in whatever order SQLite returns them.
	 */
	public List<DynamicItem> getScrollData(int startResult, int maxResult){
		List<DynamicItem> result=new ArrayList<DynamicItem>();
		DynamicItem homework = null;
		
		String sql = "select id,title,content,ref_id,publisher_id,publish_time,state,publisher_name,head_url from " +
				DataBaseHelper.TABLE_HOMEWORK + " limit ?,?";
		
		String begin = String.valueOf(startResult);
		String end = String.valueOf(maxResult);
		Cursor cursor = dbOpenHelper.queryByLimit(sql, begin, end);
		
		while (cursor.moveToNext()) {
			homework = new DynamicItem();
			homework.message_id = cursor.getInt(0);
			homework.type = 9;
			homework.title = cursor.getString(1);
			homework.content = cursor.getString(2);
			homework.picid = R.drawable.class_homework;
			homework.referenceid = cursor.getLong(3);
			homework.publisher_id = cursor.getLong(4);
			homework.publish_time = cursor.getString(5);
			homework.state = cursor.getInt(6);
			homework.publisher_name = cursor.getString(7);
			homework.head_url = cursor.getString(8);
			result.add(homework);
		}
		cursor.close();
		
		return result;
	}
	
	public List<DynamicItem> getLocalData(Long schoolid, Long classid) {
		List<DynamicItem> result=new ArrayList<DynamicItem>();
		DynamicItem homework = null;
		Cursor cursor = null;
		String [] category=new String[9];
		category[0]="id";
		category[1]="title";
		category[2]="content";
		category[3]="ref_id";
		category[4]="publisher_id";
		category[5]="publish_time";
		category[6]="state";
		category[7]="publisher_name";
		category[8]="head_url";
		
		// Null keys and a null orderBy read every row of the table with no ordering.
		cursor=dbOpenHelper.query(DataBaseHelper.TABLE_HOMEWORK,null,null,category,null);
		while(cursor.moveToNext()){
			homework= new DynamicItem();
			homework.message_id=cursor.getInt(0);
			homework.type=9;
			homework.title=cursor.getString(1);
			homework.content=cursor.getString(2);
			homework.picid=R.drawable.class_homework;
			homework.referenceid=cursor.getLong(3);
			homework.publisher_id=cursor.getLong(4);
			homework.publish_time=cursor.getString(5);
			homework.state=cursor.getInt(6);
			homework.publisher_name=cursor.getString(7);
			homework.head_url=cursor.getString(8);
			result.add(homework);
		}
		cursor.close();
		
		return result;
	}
	
	/**
	 * Returns up to 10 items with an id less than maxid, newest first.
	 */
	public List<DynamicItem> getLocalLimitData(Long maxid) {
		List<DynamicItem> result=new ArrayList<DynamicItem>();
		DynamicItem homework = null;
		
		String [] category=new String[9];
		category[0]="id";
		category[1]="title";
		category[2]="content";
		category[3]="ref_id";
		category[4]="publisher_id";
		category[5]="publish_time";
		category[6]="state";
		category[7]="publisher_name";
		category[8]="head_url";
		
		// This builds " id < '57' ORDER BY id desc limit 10" for maxid 57, so the item with id
		// maxid is left out.
		Cursor cursor = dbOpenHelper.queryByIdForLimit(DataBaseHelper.TABLE_HOMEWORK,
				category, "id", "id", String.valueOf(maxid));
		// To start from the newest item, a caller passes a value above the largest stored id, such
		// as getMaxid("id", TABLE_HOMEWORK, null, null) + 1; each next page passes the smallest id
		// of the previous one.
		while(cursor.moveToNext()){
			homework= new DynamicItem();
			homework.message_id=cursor.getInt(0);
			homework.type=9;
			homework.title=cursor.getString(1);
			homework.content=cursor.getString(2);
			homework.picid=R.drawable.class_homework;
			homework.referenceid=cursor.getLong(3);
			homework.publisher_id=cursor.getLong(4);
			homework.publish_time=cursor.getString(5);
			homework.state=cursor.getInt(6);
			homework.publisher_name=cursor.getString(7);
			homework.head_url=cursor.getString(8);
			result.add(homework);
		}
		cursor.close();
		
		return result;
	}
}
