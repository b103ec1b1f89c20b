/*
 * Loads the device's image list from the MediaStore on a background thread, sorts it and keeps it
 * in memory. initPhotoImages queries, sorts, publishes photoList and then sends message 1 to the
 * handler set with setNotifyHandler. Until that happens photoList is null, so the accessors return
 * null or 0. Selection state lives on each PhotoItem, and getSelectedPhotos collects the paths of
 * the selected ones. clearData drops the list, so the next load starts from nothing.
 */
package com.norvonix.teacher.manager;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.MediaStore;

import com.norvonix.teacher.BbcApplication;
import com.norvonix.teacher.model.PhotoItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @description 照片列表管理类
 */
public class PhotoManager {
	
	private static PhotoManager instance;
	/**
	 * A single receiver, replaced by each setNotifyHandler call. While it is null, no refresh or
	 * load-finished messages are sent.
	 */
	private Handler notifyHandler = null;
	private List<PhotoItem> photoList;
	
	private PhotoManager()
	{
	}

	
	public static PhotoManager getInstance() {
		if (instance == null) {
			instance = new PhotoManager();
		}
		return instance;
	}
	
	public void setNotifyHandler(Handler handler)
	{
        this.notifyHandler = handler;
	}
	
	public void notifyRefresh(int msgType, int arg1, int arg2, Object obj)
	{
		if(notifyHandler != null)
		{
			notifyHandler.sendMessage(notifyHandler.obtainMessage(msgType, arg1, arg2, obj));
		}
	}
	
	public List<PhotoItem> getPhotoList()
	{
		return photoList;
	}
	
	public int getPhotoListSize()
	{
		return (photoList != null)? photoList.size(): 0;
	}
	
	/**
	 * Each call starts a new thread. When the query finishes, the old list reference is replaced,
	 * not merged.
	 */
	public void initPhotoImages() 
    {
            new Thread()
            {
                    public void run()
                    {
        				List<PhotoItem> photos = getPhotoItems();
            			// Order comes from PhotoItem's compareTo. The list is shared only once sorted.
            			Collections.sort(photos);
            			photoList = photos;
                        // The handler is read on the background thread. The message itself is
                        // handled on the Handler's Looper thread, and listeners read photoList
                        // there.
                        if(notifyHandler != null)
                        {
                        	notifyHandler.sendMessage(notifyHandler.obtainMessage(1, null));
                        }
                    };
            }.start();

    }
    // 显示用到的列 
    private static final String[] STORE_IMAGES = { 
            MediaStore.Images.Media.DISPLAY_NAME,   // 显示名称 
            MediaStore.Images.Media._ID, 
            MediaStore.Images.ImageColumns.DATA, 
            MediaStore.Images.ImageColumns.DATE_TAKEN, 
    }; 

	private List<PhotoItem> getPhotoItems()
    {
   	 List<PhotoItem> imageList = new ArrayList<PhotoItem>();

     // 实例化一个ContentResolover
     ContentResolver mContentResolver = BbcApplication.context.getContentResolver();
     // The STORE_IMAGES order fixes the column indexes read below: 0 is the name, 1 the id, 2 the
     // path and 3 the date taken.
     Cursor cursor = MediaStore.Images.Media.query(mContentResolver, 
    		 MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
    		 STORE_IMAGES);

     // 循环读取
     while (cursor.moveToNext()) { 
     // 获取图片的名称 
     String name = cursor.getString(0); 
     // 获取图片的Id 
     String id = cursor.getString(1); 
     // 获取图片的路径 
     String path = cursor.getString(2); 
     // 获取图片的拍摄时间 
     String date = cursor.getString(3); 

     PhotoItem item = new PhotoItem();
     // _ID is read as text and parsed into an int here.
     item.photoID = Integer.valueOf(id);
     item.name = name;
     item.photoPath = path;
     item.dateTaken = date;
     imageList.add(item);
     } 
     // The cursor is closed only after every row has been copied into PhotoItems.
     cursor.close();
     return imageList;
    }

	/**
	 * The list is emptied before the reference is dropped, so a caller still holding the list from
	 * getPhotoList sees it empty as well.
	 */
	public void clearData() {
		if(photoList != null)
		{
		 photoList.clear();
		}
		photoList = null;
	}


	/**
	 * Returns null when no list is loaded. Otherwise it returns a possibly empty list of paths, in
	 * the sorted list order.
	 */
	public ArrayList<String> getSelectedPhotos() 
	{
	    if(photoList == null)
	    {
	      return null;
	    }
		
		 ArrayList<String> selectedPhoto = new ArrayList<String>();
		 for(PhotoItem item: photoList)
		 {
			if(item.isSelected)
			{
			  selectedPhoto.add(item.photoPath);
			}
		 }
	  return selectedPhoto;
	}


	public PhotoItem getPhotoListItem(int position) 
	{
	  // Valid positions run from 0 to size-1. For example, with 3 photos, position 3 or -1 gives
	  // null.
	  return (photoList != null && position <= photoList.size() - 1 && position >= 0)? photoList.get(position): null;
	}
	
	/**
	 * Asks every loaded item to start its icon load. With no list loaded, it does nothing.
	 */
	public void notifyObtainImage()
	{
		if(photoList != null) 
		{
			int count = photoList.size();
			for(int i = 0; i < count; i++)
			{
				PhotoItem photo = photoList.get(i);
				photo.notifyDownloadIcon();
			}
		}
	}
}
