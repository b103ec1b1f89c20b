/*
 * Carries a feed entry's publisher, content, timing, counts and like/collect flags, plus an avatar
 * Bitmap loaded on demand from head_url. notifyObtainImage queues a local read when FileMgr
 * reports the file cached and a download otherwise. RHandler receives the result, and setImage
 * stores it, clears the pending flag and asks NotifyManager to refresh. The bitmap, replies,
 * handler, task and pending flag are transient, so a deserialized item holds none of them and can
 * load again.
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
import java.util.ArrayList;

/**
 * Feed item. Items with the same message_id and type are equal, and lists sort them newest first
 * by publish_time, then by message_id.
 */
public class DynamicItem implements Comparable<DynamicItem>, Serializable
{
    private static final long serialVersionUID = 722415225892911885L;
    
    public int num_of_like;
    
    public int getNum_of_like()
    {
        return num_of_like;
    }
    
    public void setNum_of_like(int num_of_like)
    {
        this.num_of_like = num_of_like;
    }
    
    public int getNum_of_reply()
    {
        return num_of_reply;
    }
    
    public void setNum_of_reply(int num_of_reply)
    {
        this.num_of_reply = num_of_reply;
    }
    
    public boolean isIslike()
    {
        return islike;
    }
    
    public void setIslike(boolean islike)
    {
        this.islike = islike;
    }
    
    public boolean isIscollete()
    {
        return iscollete;
    }
    
    public void setIscollete(boolean iscollete)
    {
        this.iscollete = iscollete;
    }
    
    public ArrayList<ReplyData> getmReplys()
    {
        return mReplys;
    }
    
    public void setmReplys(ArrayList<ReplyData> mReplys)
    {
        this.mReplys = mReplys;
    }
    
    public int num_of_reply;
    
    // 点赞
    public boolean islike;
    
    // 收藏
    public boolean iscollete;
    
    /**
     * Transient, so it is null after deserialization even if replies were set before.
     */
    private transient ArrayList<ReplyData> mReplys;
    
    public int state;
    
    private final int SCALING = 80;
    
    public String head_url;// 头像地址
    
    /**
     * Transient, so it is null after deserialization, which lets notifyObtainImage load it again.
     */
    public transient Bitmap bitmap;// 头像
    
    public String begin_time;
    
    public String end_time;
    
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
    
    public int number;
    
    @Override
    public boolean equals(Object o)
    {
        if (o instanceof DynamicItem)
        {
            DynamicItem d = (DynamicItem) o;
            // Only message_id and type count, and other fields may differ between equal items. The
            // list classes rely on this in contains to skip duplicates.
            return (this.message_id == d.message_id && this.type == d.type);
        }
        else
        {
            return super.equals(o);
        }
    }
    
    @Override
    public int compareTo(DynamicItem another)
    {
        // An item without a time sorts ahead of one with a time; two without a time compare by
        // message_id below.
        if (another == null || publish_time == null && another.publish_time != null)
        {
            // A null argument also returns -1, placing this item first.
            return -1;
        }
        if (publish_time != null && another.publish_time == null)
        {
            return 1;
        }
        // Reversed operands give descending order. Strings compare lexically, so this follows time
        // order only while publish_time keeps a fixed-width format with the largest unit first.
        // Within one second the larger message_id, the later published, comes first.
        int byTime = publish_time == null ? 0 : another.publish_time.compareTo(this.publish_time);
        // Example: with equal times, this id 7 and another id 9, Long.compare(9, 7) is positive,
        // so id 9 sorts ahead of id 7.
        return byTime != 0 ? byTime : Long.compare(another.message_id, this.message_id);
    }
    
    private transient Handler handler;
    
    private transient TaskObject task;
    
    private void setImage(Bitmap bitmap, boolean isObtainSuccess)
    {
        // Cleared first on both paths, so the next notifyObtainImage call can retry a failed load.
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
            // Set before queuing, so calls made while the load is pending return early.
            isObtaining = true;
            // The Handler binds to the calling thread's Looper, so call notifyObtainImage on a
            // thread that has one, such as the main thread, where results then arrive.
            handler = new RHandler(this);
            // If the local file is present the local read is chosen; otherwise the image is
            // downloaded.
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
    
    /**
     * Static nested class, so it holds no implicit outer reference; it keeps the item in its own
     * field and forwards the two result codes to setImage.
     */
    private static class RHandler extends Handler
    {
        DynamicItem cache;
        
        public RHandler(DynamicItem cache)
        {
            this.cache = cache;
        }
        
        public void handleMessage(Message msg)
        {
            // Other message codes are ignored and leave isObtaining set, so no later request
            // starts.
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
