/*
 * Guardian record linked to a student, carrying account, relation and picture fields plus a
 * picture Bitmap loaded on demand from picture_url. Identity rests on account_id alone. equals and
 * hashCode both use it, so beans built with the one-argument constructor match full beans in lists
 * and hash collections. notifyObtainImage reads the picture locally when FileMgr reports it cached
 * and downloads it otherwise. RHandler hands the result to setImage, which stores it, clears the
 * pending flag and asks NotifyManager to refresh.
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

import org.apache.commons.lang.builder.HashCodeBuilder;

public class GuardianBean implements Serializable
{
    public long getStudent_id()
    {
        return student_id;
    }
    
    public void setStudent_id(long student_id)
    {
        this.student_id = student_id;
    }
    
    public String getAccount_name()
    {
        return account_name;
    }
    
    public void setAccount_name(String account_name)
    {
        this.account_name = account_name;
    }
    
    public Long getAccount_id()
    {
        return account_id;
    }
    
    public void setAccount_id(Long account_id)
    {
        this.account_id = account_id;
    }
    
    public Long getPicture_id()
    {
        return picture_id;
    }
    
    public void setPicture_id(Long picture_id)
    {
        this.picture_id = picture_id;
    }
    
    public String getPicture_url()
    {
        return picture_url;
    }
    
    public void setPicture_url(String picture_url)
    {
        this.picture_url = picture_url;
    }
    
    public String getAccount_no()
    {
        return account_no;
    }
    
    public void setAccount_no(String account_no)
    {
        this.account_no = account_no;
    }
    
    public boolean isIs_first()
    {
        return is_first;
    }
    
    public void setIs_first(boolean is_first)
    {
        this.is_first = is_first;
    }
    
    public String getRelation()
    {
        return relation;
    }
    
    public void setRelation(String relation)
    {
        this.relation = relation;
    }
    
    public boolean isInout()
    {
        return inout;
    }
    
    public void setInout(boolean inout)
    {
        this.inout = inout;
    }
    
    public static long getSerialversionuid()
    {
        return serialVersionUID;
    }
    
    private static final long serialVersionUID = -3912233726445993345L;
    
    private final int SCALING = 150;
    
    public String picture_url;
    
    public String relation;
    
    public boolean is_first;
    
    public Long account_id;
    
    public String account_name;
    
    public String account_no;
    
    public long student_id;
    
    public Long picture_id;
    
    /**
     * Transient, so it is null after deserialization and the picture is loaded again on request.
     */
    public transient Bitmap bitmap;
    
    public boolean inout;
    
    private transient Handler handler;
    
    private transient TaskObject task;
    
    /**
     * True from the start of a request until setImage runs, which blocks duplicate requests. Not
     * serialized, so a deserialized bean can request again.
     */
    private transient boolean isObtaining = false;
    
    public GuardianBean()
    {
        
    }
    
    /**
     * Sets only account_id, the one field that equals and hashCode read, which is enough to look
     * up a matching bean.
     */
    public GuardianBean(Long accountid)
    {
        this.account_id=accountid;
    }
    
    private void setImage(Bitmap bitmap, boolean isObtainSuccess)
    {
        // Cleared on success and failure alike, so a failed load can be retried.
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
        // Drops the handler so the next request builds a fresh one.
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
            // Set before the task is queued, so repeat calls while it is pending do nothing.
            isObtaining = true;
            // The Handler binds to the calling thread's Looper, so call this on a thread that has
            // one, such as the main thread, where the result is then delivered.
            handler = new RHandler(this);
            // 如果已经存在到本地文件，读取本地文件获取bitmap
            boolean isExist = FileMgr.isImageFileExist(picture_url);
            if (isExist)
            {
                // 拿到本地文件
                addLocalTask();
            }
            else
            {
                // 网络获取bitmap
                addTask();
            }
            
        }
    }
    
    private void addLocalTask()
    {
        // 从本地文件读取图片
        task = new GetLocalImageTask(handler, picture_url, SCALING);
        GetLocalImageLogic.getInstance().addRequest(task);
    }
    
    @Override
    public boolean equals(Object o)
    {
        if (o instanceof GuardianBean)
        {
            GuardianBean s = (GuardianBean) o;
            // Two beans whose account_id values are both null compare equal. Long.equals compares
            // values, so separately boxed ids still match.
            return this.account_id == null ? s.account_id == null : this.account_id.equals(s.account_id);
        }
        else
        {
            // Object.equals tests identity, and o cannot be this here, so any other type or null
            // gives false.
            return super.equals(o);
        }
    }
    
    @Override
    public int hashCode()
    {
        // Hashes account_id only, matching equals; a null account_id still hashes without error.
        return new HashCodeBuilder(17, 37).append(this.account_id).toHashCode();
    }
    
    private void addTask()
    {
        task = new ConnectionTask(handler, picture_url, SCALING, true);
        GetBitmapLogic.getInstance().addRequest(task);
    }
    
    /**
     * Static nested class that holds the bean in its own field and forwards the two result codes
     * to setImage.
     */
    private static class RHandler extends Handler
    {
        GuardianBean cache;
        
        public RHandler(GuardianBean cache)
        {
            this.cache = cache;
        }
        
        public void handleMessage(Message msg)
        {
            // Other message codes are ignored and leave isObtaining true, so no further request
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
