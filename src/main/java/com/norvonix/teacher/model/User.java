/*
 * Holds an account's fields and loads its avatar bitmap on demand. notifyObtainImage marks a load
 * pending, creates an RHandler and queues either a local-file task or a network ConnectionTask for
 * picture_url. The handler forwards the reply to setImage, which stores the bitmap, clears the
 * flag and posts a refresh. The remaining methods are plain accessors.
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

public class User implements Serializable{
	private static final long serialVersionUID = -7083256899983739061L;
	public long  account_id;
	public long  picture_id;
	public String picture_url;
	public Long   school_id;
	public String name;
	public String account_no;
    public String password;
    public boolean isRemember;
    public String gender;
    public int    account_type;
    public boolean isfirst;
    public boolean isinout;
    public long[] target_id; 
    public String relation;
    public long   default_target_id;
    /**
     * Bitmap, handler, pending flag and task are transient, so a deserialized User has no avatar
     * and can load it again; all other fields are serialized.
     */
    public transient Bitmap bitmap;
    public String  token;
    /**
     * Scaling passed to both the local and network tasks.
     */
    private final int SCALING=150;
    private transient Handler handler;
    private transient boolean isObtaining=false;
    private transient TaskObject task;
	
	/**
	 * Posts with 1 as the second argument, where School posts 2 and the student, teacher and share
	 * items post 0. A failure leaves the bitmap null so a later call retries.
	 */
	private void setImage(Bitmap bitmap, boolean result) {
		this.isObtaining = false;
		if(result) {
		    this.bitmap  = bitmap;
		    NotifyManager.getInstance().notifyRefresh(Macro.REFRESH_CODE, 1, 0, null);
		} else {
			NotifyManager.getInstance().notifyRefresh(Macro.THUMBNAIL_NOTFOUND, 1, 0, null);
		}
		this.handler=null;
	}
	
	public void notifyObtainImage() {
		if (this.bitmap == null && !isObtaining) {
			this.isObtaining = true;
			// Built before addLocalTask or addTask runs, since both pass this.handler into the
			// task; setImage drops it again once the reply arrives.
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
	
	private void addTask() {
		this.task=new ConnectionTask(this.handler, this.picture_url, this.SCALING, true);
		GetBitmapLogic.getInstance().addRequest(this.task);
	}
	
    public void setAccount_no(String account_no) {
		this.account_no = account_no;
	}

	public long getAccount_id() {
		return account_id;
	}

	public void setAccount_id(long account_id) {
		this.account_id = account_id;
	}
    
    public long getPicture_id() {
		return picture_id;
	}
	
	public void setPicture_id(long picture_id) {
		this.picture_id = picture_id;
	}

	public String getPicture_url() {
		return picture_url;
	}
	
	public void setPicture_url(String picture_url) {
		this.picture_url = picture_url;
	}

	public Long getSchool_id() {
		return school_id;
	}
	
	public void setSchool_id(Long school_id) {
		this.school_id = school_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
	public boolean isRemember() {
		return isRemember;
	}
	
	public void setRemember(boolean isRemember) {
		this.isRemember = isRemember;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getAccount_no() {
		return account_no;
	}
	
	public int getAccount_type() {
		return account_type;
	}

	public void setAccount_type(int account_type) {
		this.account_type = account_type;
	}
	
	/**
	 * Static nested class holding the User explicitly. Only HTTP_IMAGE_SUCCESS and
	 * THUMBNAIL_NOTFOUND reach setImage; any other code leaves the pending flag set, so later
	 * notifyObtainImage calls queue nothing.
	 */
	private static class RHandler extends Handler {
		User item;
		public RHandler(User item) {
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
