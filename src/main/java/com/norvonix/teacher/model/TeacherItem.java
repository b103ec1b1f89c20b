/*
 * Holds one teacher's record and fetches the teacher's picture on demand, using the same flow as
 * StudentItem. notifyObtainImage marks a load pending, creates an RHandler and queues a local-file
 * task or a network ConnectionTask. setImage stores the bitmap and posts a refresh through
 * NotifyManager.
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

public class TeacherItem {
	public Long   teacher_id;
	public String teacher_name ;
	public String position;
	public long class_id ;
	public String telephone;
	public Long picture_id;
	public String picture_url;
	public transient Bitmap bitmap;
	private transient Handler handler;
	
	/**
	 * Scaling passed to both the local and network tasks.
	 */
	private final int SCALING=100;
	private boolean isObtaining=false;
	private transient TaskObject task;
	
	public TeacherItem() { 
	} 
	/**
	 * Sets only the id, which is all that equals compares.
	 */
	public TeacherItem(Long teacher_id) {
		 this.teacher_id = teacher_id;
	 }
	
	/**
	 * Success stores the bitmap and posts REFRESH_CODE with 0; failure posts THUMBNAIL_NOTFOUND.
	 * Clearing the pending flag and the handler lets a later call start a new load.
	 */
	private void setImage(Bitmap bitmap, boolean result) {
		this.isObtaining = false;
		if(result) {
		    this.bitmap  = bitmap;
		    NotifyManager.getInstance().notifyRefresh(Macro.REFRESH_CODE, 0, 0, null);
		} else {
			NotifyManager.getInstance().notifyRefresh(Macro.THUMBNAIL_NOTFOUND, 0, 0, null);
		}
		this.handler=null;
	}
	
	public void notifyObtainImage() {
		if (this.bitmap == null && !isObtaining) {
			this.isObtaining = true;
			this.handler=new RHandler(this);
			//加码获得本地图片地址
			boolean isExist=FileMgr.isImageFileExist(picture_url);
			if(isExist) {
				addLocalTask();
			} else {
				addTask();
			}
		}
	}
	
	private void addLocalTask(){
		this.task = new GetLocalImageTask(this.handler,this.picture_url,this.SCALING);
		GetLocalImageLogic.getInstance().addRequest(this.task);
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof TeacherItem) {
			TeacherItem s = (TeacherItem) o;
			// Equal by teacher_id only; two null ids are equal, and objects of other classes are
			// never equal.
			return teacher_id == null ? s.teacher_id == null : teacher_id.equals(s.teacher_id);
		} else {
			return super.equals(o);
		}
	}
	
	@Override
	public String toString() {

		// A null name prints as the text null followed by the suffix.
		return this.teacher_name+"老师";

	}
	
	private void addTask() {
		this.task=new ConnectionTask(this.handler, this.picture_url, this.SCALING, true);
		GetBitmapLogic.getInstance().addRequest(this.task);
	}
	
	private static class RHandler extends Handler {
		TeacherItem cache;
		public RHandler(TeacherItem cache) {
			this.cache=cache;
		}
		@Override
		public void handleMessage(Message msg) {
			// Other message codes are ignored and leave the pending flag set, so no further load
			// is queued for this item.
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
