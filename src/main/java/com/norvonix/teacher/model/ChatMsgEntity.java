/*
 * Represents one chat message: sender name, date text, body, and whether it is incoming. It also
 * loads the sender's avatar on demand. Equality uses name and date. Ordering uses the date strings
 * in reverse text order. notifyObtainImage chooses a local or network task at scale 50. RHandler
 * then calls setImage, which stores the bitmap and broadcasts through NotifyManager.
 */
package com.norvonix.teacher.model;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.norvonix.teacher.common.file.FileMgr;
import com.norvonix.teacher.common.http.ConnectionTask;
import com.norvonix.teacher.common.image.GetBitmapLogic;
import com.norvonix.teacher.common.image.GetLocalImageLogic;
import com.norvonix.teacher.common.image.GetLocalImageTask;
import com.norvonix.teacher.common.threadpool.TaskObject;
import com.norvonix.teacher.common.util.Macro;
import com.norvonix.teacher.manager.NotifyManager;

/**
 * @description 聊天消息实体类
 */
public class ChatMsgEntity implements Comparable<ChatMsgEntity>{
	private String name;
	private String date;
	private String text;
	
	private Handler handler;
    public transient Bitmap bitmap;
	private String headUrl;
	/**
	 * Defaults to true. getMsgType and setMsgType read and write this value.
	 */
	private boolean isComMsg = true;
	
	public ChatMsgEntity(){}
	
	/**
	 * headUrl is not set here. Call setHeadUrl before notifyObtainImage.
	 */
	public ChatMsgEntity(String name, String date, String text, boolean isComMsg) {
		super();
		this.name = name;
		this.date = date;
		this.text = text;
		this.isComMsg = isComMsg;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String m_name) {
		this.name = m_name;
	}

	public String getDate() {
		return date;
	}
	
	public void setDate(String m_date) {
		this.date = m_date;
	}
	
	public String getText() {
		return text;
	}
	
	public void setText(String m_text) {
		this.text = m_text;
	}
	
	public boolean getMsgType() {
		return isComMsg;
	}
	
	public void setMsgType(boolean m_isComMsg) {
		this.isComMsg = m_isComMsg;
	}

	/**
	 *注意要重写equals函数 不然contains去查看信息会失败。
	 *如ArrayList<>  list.contains(chatmsgentry);  
	 *判断list里面存在一个相同的item
	 */
	@Override
	public boolean equals(Object o)
	{
		if(o instanceof ChatMsgEntity){       
			 ChatMsgEntity s = (ChatMsgEntity)o;
			 boolean equals = false; 
			 // Names are compared null-safely, but date is not, so this item's date must be
			 // non-null. Two messages with the same name and date are equal even if their text
			 // differs.
			 equals = (name == null ? s.name == null : name.equals(s.name)) && (this.date.equals(s.date));
			 return equals;
        }else{       
            return super.equals(o);       
        }  
	}
	
	/**
	 * 设置显示的头像数据
	 * @param bitmap
	 * @param isSuccess
	 */
	private void setImage(Bitmap bitmap, boolean isSuccess)
	{
		// Clearing the flag first lets a later call retry after a not-found result.
		isObtaining = false;
		if(isSuccess)
		{
			this.bitmap = bitmap;
			NotifyManager.getInstance().notifyRefresh(Macro.REFRESH_CODE, 0, 0, null);
		}else
		{
			NotifyManager.getInstance().notifyRefresh(Macro.THUMBNAIL_NOTFOUND, 0, 0, null);
		}
		// The handler is released once the result is handled.
		handler = null;
	}

	private boolean isObtaining = false;

	/**
	 * 通知控件获取图标
	 */
	public void notifyObtainImage()
	{	
		// The flag is set before the task is queued, so repeated calls during a load queue one
		// task.
		if(bitmap == null && !isObtaining)
		{
			isObtaining = true;
			handler = new RHandler(this);
			boolean isExist = FileMgr.isImageFileExist(headUrl);
			if(isExist)
			{
				addLocalTask();
			}else
			{
				addTask();
			}
		}
	}

	
	private TaskObject task;
	/**
	 * The scale passed to both avatar tasks.
	 */
	private final int SCALING = 50;
	private void addLocalTask() 
	{
		task = new GetLocalImageTask(handler, headUrl, SCALING);
		GetLocalImageLogic.getInstance().addRequest(task);
	}

	private void addTask()
	{
	  task = new ConnectionTask(handler, headUrl, SCALING, true);
	  GetBitmapLogic.getInstance().addRequest(task);
	}
	
	
	@Override
	public int compareTo(ChatMsgEntity item) {
		// The comparison is reversed: the dates "b" and "a" sort as "b", "a". The other item's
		// date must be non-null.
		return item.date.compareTo(date);
	}
	
	private static class RHandler extends Handler
	{
		ChatMsgEntity cache;
		public RHandler(ChatMsgEntity item)
		{
			cache = item;
		}
		
		@Override
		public void handleMessage (Message msg)
		{	
			// Codes other than success and not-found reach only the base handler.
			switch(msg.what)
			{
				case Macro.HTTP_IMAGE_SUCCESS:
				{
					cache.setImage((Bitmap)msg.obj, true);
					break;
				}
				case Macro.THUMBNAIL_NOTFOUND:
				{
					cache.setImage(null, false);
					break;
				}
				default:
				{
					break;
				}
			}
			super.handleMessage(msg);
		}
	}

}
