/*
 * Loads the MediaStore micro thumbnail for one image id through the application context's content
 * resolver on a queue thread, and posts it to the handler.
 */
package com.norvonix.teacher.common.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.provider.MediaStore;

import com.norvonix.teacher.BbcApplication;
import com.norvonix.teacher.common.threadpool.TaskObject;
import com.norvonix.teacher.common.util.Macro;

public class GetPhotoTask implements TaskObject {
	private Handler handler;
	private boolean canceled;
	private int bitmapId;

	public GetPhotoTask(Handler handler, int bitmapId) {
		this.handler = handler;
		this.bitmapId = bitmapId;
	}

	@Override
	public void runTask() {
		if (canceled)
			return;

		try {
			Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(
					BbcApplication.context.getContentResolver(), bitmapId,
					MediaStore.Images.Thumbnails.MICRO_KIND, null);

			// The success message is sent even when getThumbnail returns null, so the handler must
			// check obj; no id travels with it.
			handler.sendMessage(handler.obtainMessage(Macro.PHOTO_OBTAIN_SUCCESS, bitmap));

		} catch (Exception e) {
			// Failures post nothing to the handler.
			return;
		}
	}

	@Override
	public void onCancelTask() {
		canceled = true;
	}

}
