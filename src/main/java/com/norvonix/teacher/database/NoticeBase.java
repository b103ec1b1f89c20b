/*
 * Persists DynamicItem objects in table_notice and rebuilds them. save writes fixed values for
 * ref_id, pictureids and state alongside the item's own fields. Every reader selects eleven
 * columns in one shared order and copies them into a new DynamicItem by index. Readers also set
 * type to 3 and picid to the class_announce drawable on each item, so results fit the type-3
 * branch of BusinessManager.addDynamicItem. Columns 6 and 7 (ref_id, pictureids) are selected but
 * not copied, so changing any column list means rechecking every index in all four readers.
 */
package com.norvonix.teacher.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.norvonix.teacher.BbcApplication;
import com.norvonix.teacher.R;
import com.norvonix.teacher.model.DynamicItem;

import java.util.ArrayList;
import java.util.List;

public class NoticeBase {

	private DataBaseHelper dbOpenHelper = null;

	public NoticeBase() {
		dbOpenHelper = DataBaseHelper.getInstance(BbcApplication.context);
	}

	/**
	 * 入库 操作
	 * @param item 对象
	 */
	public void save(DynamicItem item) {
		ContentValues contentValue = new ContentValues();
		// The item's message_id becomes the id column that find matches against.
		contentValue.put("id", item.message_id);
		contentValue.put("title", item.title);
		contentValue.put("content", item.content);
		contentValue.put("business_type", item.business_type);
		contentValue.put("publisher_name",item.publisher_name);
		contentValue.put("publish_time", item.publish_time);
		contentValue.put("publisher_id", item.publisher_id);
		contentValue.put("head_url", item.head_url);
		// Every row saved here starts with ref_id 0, an empty pictureids and state 0, whatever the
		// item carries, so the state that the readers copy from such a row is 0.
		contentValue.put("ref_id", 0);
		contentValue.put("pictureids", "");
		contentValue.put("state", 0);
		
		dbOpenHelper.insert("table_notice", contentValue);
	}
	
	/**
	 * 根据id 查找
	 * @param id
	 * @return
	 */
	public DynamicItem find(Long id) {
		DynamicItem item = null;
		String[] whereArgs = new String[] { "id" };
		String[] whereArgsValues = new String[] { String.valueOf(id) }; 
		String[] column =  new String[] {"id","business_type","content","title",
				                          "publish_time","publisher_id","ref_id","pictureids",
				                          "state","publisher_name","head_url"
		};
		Cursor cursor = dbOpenHelper.query("table_notice", whereArgs, whereArgsValues,column,null);
		// Only the first matching row is used; with no match the method returns null.
		if (cursor.moveToNext()) {
			item = new DynamicItem();
			item.message_id = cursor.getInt(0);
			// type and picid are not columns of the table; they are set here so every item read
			// back carries type 3 and the class_announce icon.
			item.type = 3;
			item.business_type = cursor.getInt(1);
			item.content = cursor.getString(2);
			item.title = cursor.getString(3);
			item.picid = R.drawable.class_announce;
			item.publish_time = cursor.getString(4);
			item.publisher_id = cursor.getLong(5);
			// Index 8 is state, because indexes 6 and 7 (ref_id and pictureids) are skipped.
			item.state = cursor.getInt(8);
			item.publisher_name = cursor.getString(9);
			item.head_url = cursor.getString(10);
		}
		cursor.close(); 
		return item;
	}
	
	/**
	 * 查询滚动数据 ，根据startResult 和 maxResult 来查询
	 * @return
	 */
	public List<DynamicItem> getScrollData(int startResult , int maxResult) {
		List<DynamicItem> items = new ArrayList<DynamicItem>();
		String sql = "select id, business_type,content,title,"
				    + "publish_time,publisher_id,ref_id,pictureids,"
				    + "state,publisher_name,head_url from table_notice limit ?,?";
		String begin = String.valueOf(startResult);
		// end holds the row count, not a last position.
		String end = String.valueOf(maxResult);
		Cursor cursor = dbOpenHelper.queryByLimit(sql, begin, end);
		while (cursor.moveToNext()) {
			DynamicItem item = new DynamicItem();
			item.message_id = cursor.getInt(0);
			item.type = 3;
			item.business_type = cursor.getInt(1);
			item.content = cursor.getString(2);
			item.title = cursor.getString(3);
			item.picid = R.drawable.class_announce;
			item.publish_time = cursor.getString(4);
			item.publisher_id = cursor.getLong(5);
			item.state = cursor.getInt(8);
			item.publisher_name = cursor.getString(9);
			item.head_url = cursor.getString(10);
			items.add(item);
		}
		cursor.close();
		return items;
	}
	
	public List<DynamicItem> getLocalData(Long schoolid, Long classid, Long maxid) {
		List<DynamicItem> items = new ArrayList<DynamicItem>();
		String[] column =  new String[] {"id","business_type","content","title",
				                          "publish_time","publisher_id","ref_id",
				                          "pictureids","state","publisher_name","head_url"};
		// Passes null for the filter names and values, unlike find, so no id or other column is
		// given to the helper to narrow this query.
		Cursor cursor = dbOpenHelper.query("table_notice",null,null, column, null);
		while (cursor.moveToNext()) {
			DynamicItem item = new DynamicItem();
			item.message_id = cursor.getInt(0);
			item.type = 3;
			item.business_type = cursor.getInt(1);
			item.content = cursor.getString(2);
			item.title = cursor.getString(3);
			item.picid = R.drawable.class_announce;
			item.publish_time = cursor.getString(4);
			item.publisher_id = cursor.getLong(5);
			item.state = cursor.getInt(8);
			item.publisher_name = cursor.getString(9);
			item.head_url = cursor.getString(10);
			items.add(item);
		}
		cursor.close();
		return items;
	}
	
	public List<DynamicItem> getLocalLimitData(Long maxid) {
		List<DynamicItem> items = new ArrayList<DynamicItem>();
		String[] column =  new String[] {"id","business_type","content","title",
				                          "publish_time","publisher_id","ref_id",
				                          "pictureids","state","publisher_name","head_url"};
		// Same column order as find, so the index reads below match it; the id column name and
		// maxid as text go to queryByIdForLimit.
		Cursor cursor = dbOpenHelper.queryByIdForLimit("table_notice", column,"id", "id", String.valueOf(maxid));
		while (cursor.moveToNext()) {
			DynamicItem item = new DynamicItem();
			item.message_id = cursor.getInt(0);
			item.type = 3;
			item.business_type = cursor.getInt(1);
			item.content = cursor.getString(2);
			item.title = cursor.getString(3);
			item.picid = R.drawable.class_announce;
			item.publish_time = cursor.getString(4);
			item.publisher_id = cursor.getLong(5);
			item.state = cursor.getInt(8);
			item.publisher_name = cursor.getString(9);
			item.head_url = cursor.getString(10);
			items.add(item);
		}
		cursor.close();
		return items;
	}
	
}
