/*
 * Maps AbsenceItem objects to and from rows of table_absence through the DataBaseHelper.
 * saveDynamic writes one row, and the find, paging and list methods read rows back. Every reader
 * builds a column array or an SQL select list and then reads the cursor by position, so each
 * getter index must match the position of its column in that list. Each method opens its own
 * cursor and closes it after reading, so the only state kept between calls is the helper reference
 * set in the constructor.
 */
package com.norvonix.teacher.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.norvonix.teacher.BbcApplication;
import com.norvonix.teacher.model.AbsenceItem;

import java.util.ArrayList;
import java.util.List;

public class AbsenceBase {
	
	/**
	 * Helper through which every query and insert of this class goes; the constructor sets it and
	 * nothing replaces it afterwards.
	 */
	private DataBaseHelper dbOpenHelper = null;
	
	
	public AbsenceBase() {
		dbOpenHelper = DataBaseHelper.getInstance(BbcApplication.context);
	}
	
	/**
	 * Copies fourteen fields of the item into one ContentValues row keyed by column name and
	 * passes it to the helper's insert. message_id becomes the id column, which is the key that
	 * find and findForDynamic later match.
	 */
	public void saveDynamic(AbsenceItem model){
		ContentValues contentValue = new ContentValues();
		contentValue.put("id", model.message_id);
		contentValue.put("studentid", model.studentid);
		contentValue.put("student_name", model.studentName);
		contentValue.put("classid", model.classid);
		contentValue.put("publish_time", model.publish_time);
		contentValue.put("begin_time", model.begin_time);
		contentValue.put("end_time", model.end_time);
		contentValue.put("reason", model.reason);
		contentValue.put("guardianname", model.guardianname);
		contentValue.put("teacherid", model.teacherid);
		contentValue.put("head_url", model.headUrl);
		contentValue.put("state", model.state);
		contentValue.put("type", model.type);
		contentValue.put("parentid", model.parentid);
		
		dbOpenHelper.insert("table_absence", contentValue);
		
	}
	
	/**
	 * Returns the row whose id equals message_id, or null when the cursor is empty; if several
	 * rows match, only the first is read. parentid is not in the column list, so it keeps the
	 * default of a new AbsenceItem even though saveDynamic stores it. String.valueOf turns a null
	 * id into the text "null" before matching.
	 */
	public AbsenceItem find(Long message_id){
		String wherekey[] = {"id"};
		String wherevalue[] = {String.valueOf(message_id)};
		String col[] = {"id", "classid", "studentid", "student_name", "begin_time", "end_time",
				"reason", "guardianname", "teacherid", "state", "head_url", "type", "publish_time"};
		Cursor cursor = dbOpenHelper.query("table_absence", wherekey, wherevalue, col, null);
		AbsenceItem scr = null;
		if(cursor.moveToNext()){
			scr = new AbsenceItem();
			scr.message_id = cursor.getLong(0);
			scr.classid = cursor.getLong(1);
			scr.studentid = cursor.getLong(2);
			scr.studentName = cursor.getString(3);
			scr.begin_time = cursor.getString(4);
			scr.end_time = cursor.getString(5);
			scr.reason = cursor.getString(6);
			scr.guardianname = cursor.getString(7);
			scr.teacherid = cursor.getLong(8);
			scr.state = cursor.getInt(9);
			scr.headUrl = cursor.getString(10);
			scr.type = cursor.getInt(11);
			scr.publish_time = cursor.getString(12);
		}
		cursor.close();
		return scr;
	}
	
	/**
	 * Reads the same thirteen columns by the same id key as find, so for a given id it yields an
	 * equal item, or null when no row matches.
	 */
	public AbsenceItem findForDynamic(Long id){
		String wherekey[] = {"id"};
		String wherevalue[] = {String.valueOf(id)};
		String col[] = {"id", "classid", "studentid", "student_name", "begin_time", "end_time", 
				"reason", "guardianname", "teacherid", "state", "head_url", "type", "publish_time"};
		Cursor cursor = dbOpenHelper.query("table_absence", wherekey, wherevalue, col, null);
		AbsenceItem scr = null;
		if(cursor.moveToNext()){
			scr = new AbsenceItem();
			scr.message_id = cursor.getLong(0);
			scr.classid = cursor.getLong(1);
			scr.studentid = cursor.getLong(2);
			scr.studentName = cursor.getString(3);
			scr.begin_time = cursor.getString(4);
			scr.end_time = cursor.getString(5);
			scr.reason = cursor.getString(6);
			scr.guardianname = cursor.getString(7);
			scr.teacherid = cursor.getLong(8);
			scr.state = cursor.getInt(9);
			scr.headUrl = cursor.getString(10);
			scr.type = cursor.getInt(11);
			scr.publish_time = cursor.getString(12);
		}
		cursor.close();
		return scr;
	}
	
	/**
	 * Pages over the whole table with no where clause and no ordering. SQLite reads limit a,b as
	 * offset a and count b, so startResult 20 and maxResult 10 return at most ten rows after
	 * skipping twenty, in whatever order SQLite yields them.
	 */
	public List<AbsenceItem> getScrollData(int startResult, int maxResult){
		List<AbsenceItem> list = new ArrayList<AbsenceItem>();
		String sql = "select id, classid,studentid,student_name,begin_time,end_time,reason,guardianname,teacherid,state,head_url,type,publish_time from table_absence limit ?,?";
		Cursor cursor = dbOpenHelper.queryByLimit(sql, String.valueOf(startResult), String.valueOf(maxResult));
		while(cursor.moveToNext()){
			AbsenceItem scr = new AbsenceItem();	
			scr.message_id = cursor.getLong(0);
			scr.classid = cursor.getLong(1);
			scr.studentid = cursor.getLong(2);
			scr.studentName = cursor.getString(3);
			scr.begin_time = cursor.getString(4);
			scr.end_time = cursor.getString(5);
			scr.reason = cursor.getString(6);
			scr.guardianname = cursor.getString(7);
			scr.teacherid = cursor.getLong(8);
			scr.state = cursor.getInt(9);
			scr.headUrl = cursor.getString(10);
			scr.type = cursor.getInt(11);
			scr.publish_time = cursor.getString(12);
			list.add(scr);
		}
		cursor.close();
		return list;
	}
	
	public List<AbsenceItem> getLocalData(Long schoolid, Long classid, Long maxid){
		List<AbsenceItem> list = new ArrayList<AbsenceItem>();
		// This list adds parentid at position 11, which pushes type to 12 and publish_time to 13.
		// The cursor reads below use these shifted indexes, so inserting a column here means
		// renumbering every later getter.
		String col[] = {"id", "classid", "studentid", "student_name", "begin_time", "end_time", "reason",
				"guardianname", "teacherid", "state", "head_url", "parentid", "type", "publish_time"};
		// Only the rows of this class. A class id alone names a class (requests send it without
		// the school), and getAllAbsence passes the table's own max id, which bounds no row.
		Cursor cursor = dbOpenHelper.query("table_absence", new String[] {"classid"}, new String[] {String.valueOf(classid)}, col, null);
		while(cursor.moveToNext()){
			AbsenceItem scr = new AbsenceItem();	
			scr.message_id = cursor.getLong(0);
			scr.classid = cursor.getLong(1);
			scr.studentid = cursor.getLong(2);
			scr.studentName = cursor.getString(3);
			scr.begin_time = cursor.getString(4);
			scr.end_time = cursor.getString(5);
			scr.reason = cursor.getString(6);
			scr.guardianname = cursor.getString(7);
			scr.teacherid = cursor.getLong(8);
			scr.state = cursor.getInt(9);
			scr.headUrl = cursor.getString(10);
			scr.parentid = cursor.getString(11);
			scr.type = cursor.getInt(12);
			scr.publish_time = cursor.getString(13);
			list.add(scr);
		}
		cursor.close();
		return list;
	}
	
	public List<AbsenceItem> getLocalLimitData(Long maxid){
		List<AbsenceItem> list = new ArrayList<AbsenceItem>();
		String col[] = {"id", "classid", "studentid", "student_name", "begin_time", "end_time", "reason",
				"guardianname", "teacherid", "state", "head_url", "parentid", "type", "publish_time"};
		// The maxid bound goes to queryByIdForLimit as text, with the id column name passed twice;
		// that helper method decides which rows come back. The fourteen-column list and its
		// indexes follow the same layout as getLocalData.
		Cursor cursor = dbOpenHelper.queryByIdForLimit("table_absence",col, "id", "id", String.valueOf(maxid));
		while(cursor.moveToNext()){
			AbsenceItem scr = new AbsenceItem();	
			scr.message_id = cursor.getLong(0);
			scr.classid = cursor.getLong(1);
			scr.studentid = cursor.getLong(2);
			scr.studentName = cursor.getString(3);
			scr.begin_time = cursor.getString(4);
			scr.end_time = cursor.getString(5);
			scr.reason = cursor.getString(6);
			scr.guardianname = cursor.getString(7);
			scr.teacherid = cursor.getLong(8);
			scr.state = cursor.getInt(9);
			scr.headUrl = cursor.getString(10);
			scr.parentid = cursor.getString(11);
			scr.type = cursor.getInt(12);
			scr.publish_time = cursor.getString(13);
			list.add(scr);
		}
		cursor.close();
		return list;
	}

}
