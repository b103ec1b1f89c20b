/*
 * Image entry with its URL, description and two scale settings, loaded on demand into a Bitmap.
 * notifyObtainImage starts a load only while no bitmap is held and none is pending. It reads the
 * file locally with showScaling when FileMgr reports it cached and downloads it with scaling
 * otherwise. RHandler passes the result to setImage, which stores it, clears the pending flag and
 * asks NotifyManager to refresh. cancelTask forwards a cancel to whichever task was queued last.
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

/**
 * 图片数据
 */
public class MyImage {

	public int id;

	public int scaling = 100;

	public int type = 0;

	public int showScaling = 100;

	public long picture_id;

	public String imgUrl = null;

	public String describe = null;

	/**
	 * Null until a load succeeds; a non-null value stops further loads.
	 */
	public Bitmap bitmap = null;

	private Handler handler = null;

	private TaskObject task;

	private void setImage(Bitmap bitmap, boolean isObtainSuccess) {
		isObtaining = false;
		if (isObtainSuccess) {
			this.bitmap = bitmap;
			NotifyManager.getInstance().notifyRefresh(
					Macro.REFRESH_CODE, 0, 0, null);
		} else {
			NotifyManager.getInstance().notifyRefresh(
					Macro.THUMBNAIL_NOTFOUND, 0, 0, null);
		}
		handler = null;
	}

	private boolean isObtaining = false;

	/**
	 * 是否需要加载图片
	 */
	public void notifyObtainImage() {
		// 如果图片没有加载，但是已经发起请求了，就不要重复请求了。
		if (bitmap == null && isObtaining == false) {
			isObtaining = true;
			// The Handler binds to the calling thread's Looper, so call this on a thread that has
			// one, such as the main thread.
			handler = new RHandler(this);
			boolean isExist = FileMgr.isImageFileExist(imgUrl);
			if (isExist) {
				addLocalTask();
			} else {
				addHttpTask();
			}
		}
	}

	public void cancelTask() {
		if (task != null) {
			task.onCancelTask();
		}
	}

	private void addLocalTask() {
		// 从本地文件读取图片
		task = new GetLocalImageTask(handler, imgUrl, showScaling);
		GetLocalImageLogic.getInstance().addRequest(task);
	}

	private void addHttpTask() {
		// 如果图片没有加载，则进行下载图片
		task = new ConnectionTask(handler, imgUrl, scaling, true);
		GetBitmapLogic.getInstance().addRequest(task);
	}

	private static class RHandler extends Handler {
		MyImage mig;

		public RHandler(MyImage mig) {
			this.mig = mig;
		}

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Macro.HTTP_IMAGE_SUCCESS:
				mig.setImage((Bitmap) msg.obj, true);
				break;
			case Macro.THUMBNAIL_NOTFOUND:
				mig.setImage(null, false);
				break;
			}
			super.handleMessage(msg);
		}
	}

}
