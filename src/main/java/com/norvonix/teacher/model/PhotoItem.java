/*
 * Holds one photo's id, path, name, date and selection state, and loads its bitmap on demand.
 * notifyDownloadIcon queues a GetPhotoTask on GetPhotoLogic with a new Handler, and that Handler
 * stores the bitmap and asks PhotoManager to refresh when a success reply arrives.
 */
package com.norvonix.teacher.model;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.norvonix.teacher.common.image.GetPhotoLogic;
import com.norvonix.teacher.common.image.GetPhotoTask;
import com.norvonix.teacher.common.util.Macro;
import com.norvonix.teacher.manager.PhotoManager;

/**
 * Sorts newest first by comparing dateTaken strings in reverse; a photo without a date sorts ahead
 * of one with a date, and two without a date are equal.
 */
public class PhotoItem implements Comparable<PhotoItem>{
	
	public int photoID;
	public String photoPath;
	public String name;
	public boolean isSelected;
	public String dateTaken; 
	private Bitmap bitmap;
	private boolean isObtaining = false;
	private Handler handler;
	private GetPhotoTask task;
	
	@SuppressLint("HandlerLeak")
	public void notifyDownloadIcon() {
		if (bitmap == null && !isObtaining) {
			// Created on the calling thread's Looper, so this method must run on a thread that has
			// one, such as the main thread.
			handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					// Cleared for every reply code, so a failed load can be retried by the next
					// call.
					isObtaining = false;
					switch (msg.what) {
					case Macro.PHOTO_OBTAIN_SUCCESS:
						bitmap = (Bitmap) msg.obj;
						PhotoManager.getInstance().notifyRefresh(
								Macro.REFRESH_CODE, 0, 0, null);
						break;
					default:
						break;
					}
					super.handleMessage(msg);
				}
			};
			addTask();
		}
	}
	
	private void addTask() {
		// Set before queueing so calls made while the request is outstanding add nothing.
		isObtaining = true;
		task = new GetPhotoTask(this.handler, photoID);
		GetPhotoLogic.getInstance().addRequest(task);
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	
	@Override
	public String toString() {
		return "PhotoItem [photoID=" + photoID + ", select=" + isSelected + "]";
	}

	@Override
	public int compareTo(PhotoItem photoItem) {
		
		int result=-1;
		// Strings compare lexicographically and the sign is flipped: for "200" against "100" the
		// result is -1, so "200" sorts first; a null argument also yields -1.
		if(this.dateTaken!=null&&photoItem!=null&&photoItem.dateTaken!=null)
		result=-this.dateTaken.compareTo(photoItem.dateTaken);
		else if(photoItem!=null&&this.dateTaken!=null)
		result=1;
		else if(photoItem!=null&&photoItem.dateTaken==null)
		result=0;
		return result;
	}
	
}
