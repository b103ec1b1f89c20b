/*
 * Holds a school's id, name, description, picture list and logo URL, and loads the logo bitmap on
 * demand. notifyObtainImage creates an RHandler, then queues either a local-file task or a network
 * ConnectionTask, both given SCALING. The handler's reply goes to setImage, which stores the
 * bitmap, clears the pending flag and posts a refresh through NotifyManager.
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
 * Serializable, but the logo bitmap, handler and task are transient and come back null after
 * deserialization, and the pending flag comes back false.
 */
public class School implements Serializable {
	private static final long serialVersionUID = -7357802127233441160L; 
	
	/**
	 * Passed unchanged to both the local and network tasks as their scaling argument.
	 */
	private final int SCALING=300;
	public   long   school_id;
	public   String school_name;
	public   String school_desc;
	public   String[] pictures;
	public   String logo_url;
	public   transient Bitmap logobitmap;
	private transient Handler handler;
	private transient boolean isObtaining=false;
	private transient TaskObject task;
	
	public long getSchool_id() {
		return school_id;
	}
	
	public void setSchool_id(long school_id) {
		this.school_id = school_id;
	}
	
	public String getSchool_name() {
		return school_name;
	}
	
	public void setSchool_name(String school_name) {
		this.school_name = school_name;
	}
	
	public String getSchool_desc() {
		return school_desc;
	}
	
	public void setSchool_desc(String school_desc) {
		this.school_desc = school_desc;
	}
	
	/**
	 * Reached only from RHandler. Failure keeps the logo null so a later call retries. The second
	 * argument 2 differs from the 0 used by the student, teacher and share items and the 1 used by
	 * User. Dropping the handler lets the next request build a fresh one.
	 */
	private void setImage(Bitmap bitmap, boolean result) {
		this.isObtaining = false;
		if(result) {
		    this.logobitmap  = bitmap;
			NotifyManager.getInstance().notifyRefresh(Macro.REFRESH_CODE, 2, 0, null);
		} else {
			NotifyManager.getInstance().notifyRefresh(Macro.THUMBNAIL_NOTFOUND, 2, 0, null);
		}
		this.handler=null;
	}
	
	public void notifyObtainImage() {
		if (this.logobitmap == null && !isObtaining) {
			this.isObtaining = true;
			// Assigned before either add method runs, since both pass this.handler into the task
			// they build.
			this.handler=new RHandler(this);
			//加码获得本地图片地址
			boolean isExist=FileMgr.isImageFileExist(logo_url);
			if(isExist) {
				addLocalTask();
			} else {
				addTask();
			}			
		}
	}
	
	private void addLocalTask(){
		this.task = new GetLocalImageTask(this.handler,this.logo_url,this.SCALING);
		GetLocalImageLogic.getInstance().addRequest(this.task);
	}
	
	private void addTask() {
		this.task=new ConnectionTask(this.handler, this.logo_url, this.SCALING, true);
		GetBitmapLogic.getInstance().addRequest(this.task);
	}
	
	/**
	 * Static nested class that holds the item explicitly. Message codes other than the two handled
	 * leave the pending flag set, so later notifyObtainImage calls return without queueing.
	 */
	private static class RHandler extends Handler {
		School item;
		public RHandler(School item) {
			this.item=item;
		}

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case Macro.HTTP_IMAGE_SUCCESS:
				item.setImage((Bitmap)msg.obj, true);
				break;
			case Macro.THUMBNAIL_NOTFOUND:
				item.setImage(null, false);
				break;
			} 
			super.handleMessage(msg);
		}
	}
}
