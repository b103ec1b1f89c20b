/*
 * Holds one student's record and fetches the student's picture on demand. notifyObtainImage picks
 * a local-file task when FileMgr finds a cached image for picture_url and a network ConnectionTask
 * otherwise. The RHandler passes the reply to setImage, which stores the bitmap, clears the
 * pending flag and posts a refresh through NotifyManager. Equality depends on student_id alone,
 * which StudentListData relies on to detect repeats.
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

public class StudentItem implements Serializable {
	private static final long serialVersionUID = 1551036863706668431L;
	public  Long student_id;
	public  String student_name;
	public  int  sex;
	public  String birthday;
	public  String picture_url;
	public  Long   picture_id;
	public   long   class_id;
	public   long   school_id;
	public   long   first_parent_id;
	public   String first_parent_name;
	public   String class_name;
	public   String school_name;
	public   int    state;
	public   int    type;
	/**
	 * The bitmap and loading state are transient, so a deserialized copy has no picture and loads
	 * again on the next notifyObtainImage call; isSelected is written with the rest.
	 */
	public   transient Bitmap bitmap;
	public 	 boolean isSelected = false;
	private  final int SCALING=150;
	private transient Handler handler;
	private transient boolean isObtaining=false;
	private transient TaskObject task;
	
	/**
	 * A failure leaves the bitmap null, so a later call retries.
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
		if (o instanceof StudentItem) {
			StudentItem s = (StudentItem) o;
			// Two items with null ids are equal; any object of another class compares unequal.
			return student_id == null ? s.student_id == null : student_id.equals(s.student_id);
		} else {
			return super.equals(o);
		}
	}
	
	private void addTask() {
		this.task=new ConnectionTask(this.handler, this.picture_url, this.SCALING, true);
		GetBitmapLogic.getInstance().addRequest(this.task);
	}
	
	private static class RHandler extends Handler {
		StudentItem cache;
		public RHandler(StudentItem cache) {
			this.cache=cache;
		}
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case Macro.HTTP_IMAGE_SUCCESS:
				cache.setImage((Bitmap)msg.obj, true);
				break;
			// No bitmap arrives with THUMBNAIL_NOTFOUND, so null is passed and only the not-found
			// refresh is sent.
			case Macro.THUMBNAIL_NOTFOUND:
				cache.setImage(null, false);
				break;
			}
			super.handleMessage(msg);
		}
	}
}
