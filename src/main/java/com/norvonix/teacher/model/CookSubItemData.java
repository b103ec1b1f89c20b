/*
 * Holds one item's picture URL, description and value, and loads the picture into a Bitmap on
 * demand. notifyObtainImage starts a load only while no bitmap is held and none is pending. It
 * reads the file locally when FileMgr reports it cached and queues a download otherwise, scaling
 * both by SCALING. The task reports back through RHandler, whose setImage stores the bitmap or
 * records the miss, clears the pending flag and posts a refresh through NotifyManager so views can
 * redraw.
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

public class CookSubItemData
{
    public String pic;
    
    public String desc;
    
    public String value;
    
    /**
     * Null until a load succeeds; once it is set, notifyObtainImage starts no further loads.
     */
    public Bitmap bitmap;
    
    public String getPic()
    {
        return pic;
    }
    
    public void setPic(String pic)
    {
        this.pic = pic;
    }
    
    public String getDesc()
    {
        return desc;
    }
    
    public void setDesc(String desc)
    {
        this.desc = desc;
    }
    
    public String getValue()
    {
        return value;
    }
    
    public void setValue(String value)
    {
        this.value = value;
    }
    
    private Handler handler;
    
    private TaskObject task;
    
    /**
     * 图片缩放尺寸
     */
    private final int SCALING = 130;
    
    /**
     * True while a load is queued and cleared only by setImage, so a message code that RHandler
     * ignores leaves it set and blocks later requests.
     */
    private boolean isObtaining = false;
    
    private void setImage(Bitmap bitmap, boolean isObtainSuccess)
    {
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
        // Drops this load's handler; notifyObtainImage creates a new one for the next request.
        handler = null;
    }
    
    /**
     * 是否需要加载图片
     */
    public void notifyObtainImage()
    {
        // 如果图片没有加载，但是已经发起请求了，就不要重复请求了。
        if (bitmap == null && isObtaining == false)
        {
            isObtaining = true;
            // A Handler built this way binds to the calling thread's Looper, so notifyObtainImage
            // must run on a thread that has one, usually the main thread, and results arrive
            // there.
            handler = new RHandler(this);
            boolean isExist = FileMgr.isImageFileExist(pic);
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
        task = new GetLocalImageTask(handler, pic, SCALING);
        GetLocalImageLogic.getInstance().addRequest(task);
    }
    
    private void addTask()
    {
        // 如果图片没有加载，则进行下载图片
        task = new ConnectionTask(handler, pic, SCALING, true);
        GetBitmapLogic.getInstance().addRequest(task);
    }
    
    private static class RHandler extends Handler
    {
        CookSubItemData cache;
        
        public RHandler(CookSubItemData cache)
        {
            this.cache = cache;
        }
        
        public void handleMessage(Message msg)
        {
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
