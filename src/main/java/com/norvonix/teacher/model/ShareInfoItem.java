/*
 * Holds one shared message's id, type, text, publish time and URLs, and fetches its picture on
 * demand with the same local-or-network flow as the other items. notifyObtainImage queues a task
 * carrying an RHandler, and the reply reaches setImage, which stores the bitmap and posts a
 * refresh. Items are equal by id and type and sort by id.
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

public class ShareInfoItem implements Comparable<ShareInfoItem> {
	public Long messageid;
	public int type;
	public String title;
	public String content;
	public String publishTime;
	public String picUrl;
	public String contentUrl;
	public Bitmap bitmap;
	private Handler handler;
	/**
	 * Scaling passed to both the local and network tasks.
	 */
	private final int SCALING=1000;
	private boolean isObtaining=false;
	private TaskObject task;
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof ShareInfoItem) {
			ShareInfoItem d = (ShareInfoItem) o;
			// Two null ids count as equal; equals compares the Long values rather than the boxed
			// references.
			boolean sameId = messageid == null ? d.messageid == null : messageid.equals(d.messageid);
			return sameId&&type==d.type;
		} else {
			return super.equals(o);
		}
	}
	
	@Override
	public int compareTo(ShareInfoItem another) {
		// Arguments are reversed for descending order: with ids 5 and 9, comparing 5 to 9 calls
		// 9.compareTo(5), which is positive, so 9 sorts first. A null id on either side throws.
		return another.messageid.compareTo(messageid);
	}
	
	/**
	 * 设置图片
	 * @param bitmap
	 * @param result
	 */
    private void setImage(Bitmap bitmap, boolean result) {
		// Clearing the flag here and the handler below lets a later notifyObtainImage start a new
		// load after a failure.
		this.isObtaining = false;
		if(result) {
			this.bitmap=bitmap;
			NotifyManager.getInstance().notifyRefresh(Macro.REFRESH_CODE, 0, 0, null);
		} else {
			NotifyManager.getInstance().notifyRefresh(Macro.THUMBNAIL_NOTFOUND, 0, 0, null);
		}
		this.handler=null;
	}
	
	/**
	 * 获得图片
	 */
	public void notifyObtainImage() {
		if (this.bitmap == null && !isObtaining)
		{
			this.isObtaining = true;
			// Must exist before addLocalTask or addTask, which hand it to the task.
			this.handler=new RHandler(this);
			//加码获得本地图片地址
			boolean exist=FileMgr.isImageFileExist(this.picUrl);
			if(exist) {
				addLocalTask();
			} else {
				addTask();
			}
		}
	}
	
	private void addLocalTask(){
		this.task = new GetLocalImageTask(this.handler, this.picUrl, SCALING);
		GetLocalImageLogic.getInstance().addRequest(this.task);
	}
	
	/**
	 * 添加连接任务
	 */
	private void addTask() {
		this.task=new ConnectionTask(this.handler, this.picUrl, this.SCALING, true);
		GetBitmapLogic.getInstance().addRequest(this.task);
	}
	
	private static class RHandler extends Handler {
		ShareInfoItem cache;
		public RHandler(ShareInfoItem cache) {
			this.cache=cache;
		}
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case Macro.HTTP_IMAGE_SUCCESS:
				cache.setImage((Bitmap)msg.obj, true);
				break;
			case Macro.THUMBNAIL_NOTFOUND:
				cache.setImage(null, false);
				break;
			}
			super.handleMessage(msg);
		}
	}
}
