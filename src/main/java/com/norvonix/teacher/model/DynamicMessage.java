/*
 * Message entry with publisher, content and time fields, plus an avatar Bitmap loaded on demand
 * from head_url and scaled by SCALING. notifyObtainImage reads the file locally when FileMgr
 * reports it cached and downloads it otherwise. RHandler passes the result to setImage, which
 * stores it, clears the pending flag and asks NotifyManager to refresh. Equality uses message_id
 * and type; ordering uses publish_time alone.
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

public class DynamicMessage implements Comparable<DynamicMessage>, Serializable
{
    private static final long serialVersionUID = 722415225892911885L;
    
    public String head_url;// 头像地址
    
    private final int SCALING = 50;
    
    /**
     * Transient, so it is null after deserialization and loaded again on request.
     */
    public transient Bitmap bitmap;// 头像
    
    public int picid;
    
    public int business_type;
    
    public long message_id;
    
    public long publisher_id;
    
    public String content;
    
    public Long referenceid;
    
    public String title;
    
    public String publisher_name;
    
    public String contentAlias;
    
    public String publish_time;
    
    public int type;
    
    public int state;
    
    public int number;
    
    @Override
    public boolean equals(Object o)
    {
        if (o instanceof DynamicMessage)
        {
            DynamicMessage d = (DynamicMessage) o;
            // Other fields are ignored, so two messages with the same id and type are equal.
            return (this.message_id == d.message_id && this.type == d.type);
        }
        else
        {
            return super.equals(o);
        }
    }
    
    @Override
    public int compareTo(DynamicMessage another)
    {
        // An item without a time goes ahead of one with a time; two without a time are equal.
        if (another == null || publish_time == null && another.publish_time != null)
        {
            return -1;
        }
        if (publish_time == null || another.publish_time == null)
        {
            // At this point a null publish_time means both times are null, which gives 0;
            // otherwise only another's time is null, which gives 1.
            return publish_time == null ? 0 : 1;
        }
        // Descending lexical order: with this at "10:00" and another at "09:00", the call is
        // "09:00".compareTo("10:00"), which is negative, so "10:00" sorts first. Equal times give
        // 0 with no tie-break.
        return another.publish_time.compareTo(this.publish_time);
    }
    
    private transient Handler handler;
    
    private transient TaskObject task;
    
    private void setImage(Bitmap bitmap, boolean isObtainSuccess)
    {
        // Cleared on both outcomes, so a later notifyObtainImage call can retry after a miss.
        isObtaining = false;
        if (isObtainSuccess)
        {
            this.bitmap = bitmap;
            NotifyManager.getInstance().notifyRefresh(Macro.REFRESH_CODE, 0, 0, null);
        }
        else
        {
            NotifyManager.getInstance()
                    .notifyRefresh(Macro.THUMBNAIL_NOTFOUND, 0, 0, null);
        }
        // Drops the handler; the next request creates a fresh one.
        handler = null;
    }
    
    private transient boolean isObtaining = false;
    
    /**
     * 是否需要加载图片
     */
    public void notifyObtainImage()
    {
        // 如果图片没有加载，但是已经发起请求了，就不要重复请求了。
        if (bitmap == null && isObtaining == false)
        {
            // Set before queuing, so repeated calls during a pending load return early.
            isObtaining = true;
            // The Handler binds to the calling thread's Looper, so this must run on a Looper
            // thread, typically the main thread.
            handler = new RHandler(this);
            boolean isExist = FileMgr.isImageFileExist(head_url);
            if (isExist)
            {
                addLocalTask();
            }
            else
            {
                addTask();
            }
        }
    }
    
    private void addLocalTask()
    {
        // 从本地文件读取图片
        task = new GetLocalImageTask(handler, head_url, SCALING);
        GetLocalImageLogic.getInstance().addRequest(task);
    }
    
    private void addTask()
    {
        // 如果图片没有加载，则进行下载图片
        task = new ConnectionTask(handler, head_url, SCALING, true);
        GetBitmapLogic.getInstance().addRequest(task);
    }
    
    private static class RHandler extends Handler
    {
        DynamicMessage cache;
        
        public RHandler(DynamicMessage cache)
        {
            this.cache = cache;
        }
        
        public void handleMessage(Message msg)
        {
            // Codes other than the two below are ignored and leave isObtaining true.
            switch (msg.what)
            {
                case Macro.HTTP_IMAGE_SUCCESS:
                    cache.setImage((Bitmap) msg.obj, true);
                    break;
                case Macro.THUMBNAIL_NOTFOUND:
                    cache.setImage(null, false);
                    break;
            }
            super.handleMessage(msg);
        }
    }
    
}
