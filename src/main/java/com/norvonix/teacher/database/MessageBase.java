/*
 * Keeps chat messages in table_message. save turns a RealtimeMessgeBean's getters into one
 * inserted row. The two readers query by column filters and rebuild beans from the cursor by
 * position. Both select the same seven columns, and the state column that save writes is not among
 * them, so beans returned here never get their state set.
 */
package com.norvonix.teacher.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.norvonix.teacher.BbcApplication;
import com.norvonix.teacher.model.RealtimeMessgeBean;

import java.util.ArrayList;
import java.util.List;

public class MessageBase {

	private DataBaseHelper dbOpenHelper = null;

	public MessageBase() {
		dbOpenHelper = DataBaseHelper.getInstance(BbcApplication.context);
	}

	/**
	 * 保存消息操作
	 * @param item 对象
	 */
	public void save(RealtimeMessgeBean item) {
		ContentValues contentValue = new ContentValues();
		// The bean's business_id is stored as the row's id column.
		contentValue.put("id", item.getBusiness_id());
		contentValue.put("content", item.getContent());
		contentValue.put("sender_id", item.getSender_id());
		contentValue.put("sender_name", item.getSender_name());
		contentValue.put("sender_url",item.getSender_url());
		contentValue.put("send_time", item.getSend_time());
		contentValue.put("receiver_id", item.getReceiver_id());
		contentValue.put("state", item.getState());
		
		dbOpenHelper.insert("table_message", contentValue);
	}
	
	/**
	 * 根据发送者和接受者获取之间的聊天列表
	 * @param senderid
	 * @param receiverid
	 * @return
	 */
	public List<RealtimeMessgeBean> getSomeOneMessage(Long senderid,Long receiverid) {
		List<RealtimeMessgeBean> messages = new ArrayList<RealtimeMessgeBean>();
		// Filter names and their values pair up by array position: sender_id with senderid,
		// receiver_id with receiverid.
		String[] whereArgs = new String[] { "sender_id","receiver_id" };
		String[] whereArgsValues = new String[] { String.valueOf(senderid),String.valueOf(receiverid) }; 
		String[] column =  new String[] {"id","content","sender_id","sender_name","sender_url","send_time","receiver_id"};
		Cursor cursor = dbOpenHelper.query("table_message", whereArgs, whereArgsValues,column,null);
		// Each row becomes one new bean; a query with no rows gives an empty list, never null.
		while (cursor.moveToNext()) {
			RealtimeMessgeBean mess  = new RealtimeMessgeBean();
			mess.setBusiness_id(cursor.getLong(0));
			mess.setContent(cursor.getString(1));
			mess.setSender_id(cursor.getLong(2));
			mess.setSender_name(cursor.getString(3));
			mess.setSender_url(cursor.getString(4));
			mess.setSend_time(cursor.getString(5));
			mess.setReceiver_id(cursor.getLong(6));
			messages.add(mess);
		}
		cursor.close();
		return messages;
	}
	
	
	public List<RealtimeMessgeBean> getNonReadLocalData() {
		List<RealtimeMessgeBean> messages = new ArrayList<RealtimeMessgeBean>();
		String[] whereArgs = new String[] { "state" };
		// Filters on state matching the text "0", the same column that save fills from getState.
		String[] whereArgsValues = new String[] { String.valueOf(0) }; 
		String[] column =  new String[] {"id","content","sender_id","sender_name","sender_url","send_time","receiver_id"};
		Cursor cursor = dbOpenHelper.query("table_message", whereArgs, whereArgsValues,column,null);
		while (cursor.moveToNext()) {
			RealtimeMessgeBean mess  = new RealtimeMessgeBean();
			mess.setBusiness_id(cursor.getLong(0));
			mess.setContent(cursor.getString(1));
			mess.setSender_id(cursor.getLong(2));
			mess.setSender_name(cursor.getString(3));
			mess.setSender_url(cursor.getString(4));
			mess.setSend_time(cursor.getString(5));
			mess.setReceiver_id(cursor.getLong(6));
			messages.add(mess);
		}
		cursor.close();
		return messages;
	}
}
