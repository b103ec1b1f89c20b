/*
 * Maps DynamicItem objects to and from rows of table_albumn through the DataBaseHelper. save
 * writes one row. find reads one row by id, getScrollData pages over the whole table, and
 * getLocalData and getLocalLimitData read the rows that match a business type and reference id.
 * All readers select the same eleven columns in the same order and read them by position, so every
 * getter index must follow that order.
 */
package com.norvonix.teacher.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.norvonix.teacher.BbcApplication;
import com.norvonix.teacher.model.DynamicItem;

import java.util.ArrayList;
import java.util.List;

public class AlbumnBase {
	
	private DataBaseHelper dbOpenHelper = null;
	
	public AlbumnBase() {
		dbOpenHelper = DataBaseHelper.getInstance(BbcApplication.context);
	}
	
	/**
	 * title is stored as albumn_name, referenceid as ref_id and content as picture_urls, and the
	 * readers map these back the same way. description always gets the same fixed text rather than
	 * a model field, and no reader selects it.
	 */
	public void save(DynamicItem model){
		ContentValues contentValue = new ContentValues();
		contentValue.put("id", model.message_id);
		contentValue.put("albumn_name", model.title);
		contentValue.put("business_type", model.business_type);
		contentValue.put("description", "相册有更新");
		contentValue.put("publisher_id", model.publisher_id);
		contentValue.put("publish_time", model.publish_time);
		contentValue.put("ref_id", model.referenceid);
		contentValue.put("type", model.type);
		contentValue.put("state",model.state);
		contentValue.put("publisher_name", model.publisher_name);
		contentValue.put("picture_urls", model.content);
		contentValue.put("head_url", model.head_url);
		
		dbOpenHelper.insert("table_albumn", contentValue);
		
	}
	
	/**
	 * Returns the first row whose id matches, or null when none does. business_type and type are
	 * separate columns, read at positions 2 and 6.
	 */
	public DynamicItem find(Long id){
		DynamicItem scr = null;
		String[] wherepram = {"id"};
		String[] wherevalue = new String[]{String.valueOf(id)};
		String[] col = {"id", "albumn_name", "business_type", "publisher_id", "ref_id", "publish_time", "type",
				"state", "publisher_name", "picture_urls", "head_url"};
		Cursor cursor = dbOpenHelper.query("table_albumn", wherepram, wherevalue, col, null);
		if(cursor.moveToNext()){
			scr = new DynamicItem();
			scr.message_id = cursor.getInt(0);
			scr.title = cursor.getString(1);
			scr.business_type = cursor.getInt(2);
			scr.publisher_id = cursor.getLong(3);
			scr.referenceid = cursor.getLong(4);
			scr.publish_time = cursor.getString(5);
			scr.type = cursor.getInt(6);
			scr.state = cursor.getInt(7);
			scr.publisher_name = cursor.getString(8);
			scr.content = cursor.getString(9);
			scr.head_url = cursor.getString(10);
		}
		cursor.close();
		return scr;
	}
	
	/**
	 * Pages over all album rows with no filter. limit ?,? means offset then count, so startResult
	 * 0 and maxResult 15 return at most the first fifteen rows SQLite yields.
	 */
	public List<DynamicItem> getScrollData(int startResult, int maxResult){
		List<DynamicItem> list = new ArrayList<DynamicItem>();
		String sql = "select id, albumn_name,business_type,publisher_id,ref_id,publish_time,type,state,publisher_name,picture_urls,head_url from table_albumn limit ?,?";
		Cursor cursor = dbOpenHelper.queryByLimit(sql, String.valueOf(startResult), String.valueOf(maxResult));
		while(cursor.moveToNext()){
			DynamicItem scr = new DynamicItem();
			scr.message_id = cursor.getInt(0);
			scr.title = cursor.getString(1);
			scr.business_type = cursor.getInt(2);
			scr.publisher_id = cursor.getLong(3);
			scr.referenceid = cursor.getLong(4);
			scr.publish_time = cursor.getString(5);
			scr.type = cursor.getInt(6);
			scr.state = cursor.getInt(7);
			scr.publisher_name = cursor.getString(8);
			scr.content = cursor.getString(9);
			scr.head_url = cursor.getString(10);
			list.add(scr);
		}
		cursor.close();
		return list;
	}
	
	
	public List<DynamicItem> getLocalData(int type,Long businessid){
		List<DynamicItem> list = new ArrayList<DynamicItem>();
		String[] col = {"id", "albumn_name", "business_type", "publisher_id", "ref_id", "publish_time", "type",
				"state", "publisher_name", "picture_urls", "head_url"};
		// The key and value arrays pair by position, so this matches rows where business_type
		// equals type and ref_id equals businessid. Both values are passed as text built by
		// String.valueOf.
		String[] wherekey = {"business_type", "ref_id"};
		String[] wherevalue = {String.valueOf(type), String.valueOf(businessid)};
		Cursor cursor = dbOpenHelper.query("table_albumn", wherekey, wherevalue, col, null);
		while(cursor.moveToNext()){
			DynamicItem scr = new DynamicItem();
			scr.message_id = cursor.getInt(0);
			scr.title = cursor.getString(1);
			scr.business_type = cursor.getInt(2);
			scr.publisher_id = cursor.getLong(3);
			scr.referenceid = cursor.getLong(4);
			scr.publish_time = cursor.getString(5);
			scr.type = cursor.getInt(6);
			scr.state = cursor.getInt(7);
			scr.publisher_name = cursor.getString(8);
			scr.content = cursor.getString(9);
			scr.head_url = cursor.getString(10);
			list.add(scr);
		}
		cursor.close();
		return list;
	}
	
	
	
	public List<DynamicItem> getLocalLimitData(Long maxid, Long businessid, int businessType){
		List<DynamicItem> list = new ArrayList<DynamicItem>();
		
		String[] col = {"id", "albumn_name", "business_type", "publisher_id", "ref_id", "publish_time", "type",
				"state", "publisher_name", "picture_urls", "head_url"};
		// Here ref_id is listed first and business_type second, and the value array follows the
		// same order; changing one array without the other would match the wrong columns. maxid
		// and the id column go to queryByIdParametersForLimit, which decides how the bound is
		// applied.
		String[] wherekey = {"ref_id", "business_type"};
		String[] wherevalue = {String.valueOf(businessid), String.valueOf(businessType)};
		Cursor cursor = dbOpenHelper.queryByIdParametersForLimit("table_albumn",col, "id", wherekey,wherevalue, "id", String.valueOf(maxid));
		while(cursor.moveToNext()){
			DynamicItem scr = new DynamicItem();
			scr.message_id = cursor.getInt(0);
			scr.title = cursor.getString(1);
			scr.business_type = cursor.getInt(2);
			scr.publisher_id = cursor.getLong(3);
			scr.referenceid = cursor.getLong(4);
			scr.publish_time = cursor.getString(5);
			scr.type = cursor.getInt(6);
			scr.state = cursor.getInt(7);
			scr.publisher_name = cursor.getString(8);
			scr.content = cursor.getString(9);
			scr.head_url = cursor.getString(10);
			list.add(scr);
		}
		cursor.close();
		
		
		return list;
	}

}
