/*
 * Represents one leave request, held in public fields, and loads its head image on demand.
 * notifyObtainImage chooses a local-file task or a network task, both at scale 80, and gives it a
 * private RHandler for the result. setImage then stores the bitmap and broadcasts a refresh or
 * not-found code through NotifyManager. Equality and ordering both use message_id, with higher ids
 * sorted first. The bitmap, handler, task and loading flag are transient, so a deserialized item
 * has no image and can start a new load.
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

import java.io.Serializable;

/**
 * @description 用户的请假item
 */
public class AbsenceItem implements Comparable<AbsenceItem>, Serializable{
	
	private static final long serialVersionUID = 722415225892911885L;
	public Long message_id;
	public String begin_time;
	public String end_time;
	public String reason;
	public String publish_time;
	public Long classid;
	public Long studentid;
	public String studentName;
	public String guardianname;
	public String parentid;
	public Long teacherid;
	public int picid;
	public int state;
	public int type;
	public String headUrl;
	public transient Bitmap bitmap;
	private transient Handler handler;
	private transient TaskObject task;
	/**
	 * The scale passed to both the local and the network image task.
	 */
	private final int SCALING = 80;
	
	@Override
	public boolean equals(Object o)
	{
		// Items with the same message_id are equal. The list classes rely on this in contains to
		// skip duplicates.
		if(o instanceof AbsenceItem){       
			AbsenceItem s = (AbsenceItem)o; 
            return message_id.equals(s.message_id);       
        }else{       
            return super.equals(o);       
        }       

	}

	@Override
	public int compareTo(AbsenceItem item) {
		// The comparison is reversed, so sorting gives descending ids: ids 5 and 9 sort as 9, 5.
		return item.message_id.compareTo(message_id);
	}
	
	private void setImage(Bitmap bitmap, boolean isSuccess)
	{
		// The flag is cleared first. After a not-found result bitmap stays null, so a later
		// notifyObtainImage can try again.
		isObtaining = false;
		if(isSuccess)
		{
			this.bitmap = bitmap;
			NotifyManager.getInstance().notifyRefresh(Macro.REFRESH_CODE, 0, 0, null);
		}else
		{
			NotifyManager.getInstance().notifyRefresh(Macro.THUMBNAIL_NOTFOUND, 0, 0, null);
		}
		// The handler is dropped once the result is handled. The next load creates a new one.
		handler = null;
	}
	private transient boolean isObtaining = false;
	
	/**
	 * 接收图片加载结果并回填到item
	 */
	private static class RHandler extends Handler
	{
		AbsenceItem cache;
		
		public RHandler(AbsenceItem item)
		{
			cache = item;
		}
		
		@Override
		public void handleMessage (Message msg)
		{	
			// Codes other than the two handled here reach only the base handleMessage.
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
	

	/**
	 * 通知控件获取相应的图标
	 */
	public void notifyObtainImage() 
	{
		// No second request starts while one is running or once a bitmap is held.
		if(bitmap == null && !isObtaining)
		{
			isObtaining = true;
			// The handler is created before the task so that the task can report to it. The
			// no-argument Handler binds to the calling thread's Looper, so this call needs a
			// thread with a Looper.
			handler = new RHandler(this);
			// headUrl is used both as the local file key and as the download address.
			boolean isExist = FileMgr.isImageFileExist(headUrl);
			if(isExist)
			{
				addLocalTask();
			}
			else
			{
				addTask();
			}
		}
	}

	/**
	 * 
	 * @description 添加本地获取的
	 */
	private void addLocalTask() {
		task = new GetLocalImageTask(handler, headUrl, SCALING);
		GetLocalImageLogic.getInstance().addRequest(task);
	}

	/**
	 * 
	 * @description 添加网络加载任务
	 */
	private void addTask()
	{
		task = new ConnectionTask(handler, headUrl, SCALING, true);
		GetBitmapLogic.getInstance().addRequest(task);
	}
}
