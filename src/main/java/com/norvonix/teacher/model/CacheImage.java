/*
 * Loads one image for a path, from a local file if one exists and by download otherwise, and keeps
 * the resulting Bitmap. obtainImage creates an RHandler and queues a GetLocalImageTask or a
 * ConnectionTask. When the task reports back, setImage stores the bitmap and broadcasts a refresh
 * or not-found code to each NotifyManager handler. cancelTask cancels the queued task, and
 * recycleImage frees the bitmap so that a later obtainImage reloads it.
 */
package com.norvonix.teacher.model;

import android.annotation.SuppressLint;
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
 * @description 获取缓存的图标，提交队列中的任务。
 */
public class CacheImage {

	/**
	 * Passes the success and not-found codes to setImage. Other codes reach only the base handler.
	 */
	@SuppressLint("HandlerLeak")
	private static class RHandler extends Handler
	{
		CacheImage cache;
		
		public RHandler(CacheImage item)
		{
			cache = item;
		}
		
		@Override
		public void handleMessage (Message msg)
		{	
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
	 * Set only while a load is running, and cleared in setImage.
	 */
	private Handler handler;
    public Bitmap bitmap;
	/**
	 * scale and path must be set before obtainImage. path is used both to look up the local file
	 * and as the download address.
	 */
	public int scale;
	public String path;
	public boolean isWithSuffix;
	private TaskObject task;
	
	private void setImage(Bitmap bitmap, boolean isSuccess)
	{	
		// The flag is cleared first, so a not-found result still allows another obtainImage
		// attempt.
		isObtaining = false;
		if(isSuccess)
		{
			this.bitmap = bitmap;
			NotifyManager.getInstance().notifyRefresh(Macro.REFRESH_CODE, 0, 0, null);
		}else
		{
			NotifyManager.getInstance().notifyRefresh(Macro.THUMBNAIL_NOTFOUND, 0, 0, null);
		}
		handler = null;
	}

	private boolean isObtaining = false;

	public void obtainImage()
	{	
		// Does nothing while a load is running or once a bitmap is held.
		if(bitmap == null && !isObtaining)
		{
			isObtaining = true;
			// The Handler binds to the calling thread's Looper, so the caller must be on a Looper
			// thread.
			handler = new RHandler(this);
			boolean isExist = FileMgr.isImageFileExist(path);
			
			if(isExist)
			{
				addLocalTask();
			}else
			{
				addHttpTask();
			}
		}
	}

	private void addHttpTask() {
		task = new ConnectionTask(handler, path, scale, true);
		GetBitmapLogic.getInstance().addRequest(task);
	}

	private void addLocalTask() {
	  task = new GetLocalImageTask(handler, path, scale);
	  GetLocalImageLogic.getInstance().addRequest(task);
	}
	
	public void cancelTask()
	{
	  // The reference is cleared after cancelling, so a second call does nothing.
	  if(task != null)
	  {
		task.onCancelTask();
		task = null;
	  }
	}
	
	/**
	 * The field is cleared, so obtainImage loads the image again. Exceptions from recycle are
	 * ignored.
	 */
	public void recycleImage()
	{ 
	  try
	  {
			if(bitmap != null)
			{
				bitmap.recycle();
				bitmap = null;
			}
		}
	  catch(Exception e)
	  {
		  
	   }

	}
}
