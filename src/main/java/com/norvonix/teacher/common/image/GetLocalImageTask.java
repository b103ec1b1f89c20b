/*
 * Decodes one local image file with FileMgr.readImageFile at the given scale on a queue thread. It
 * posts the bitmap, or a not-found message when the result is null, to the handler without any
 * identity.
 */
package com.norvonix.teacher.common.image;

import android.graphics.Bitmap;
import android.os.Handler;

import com.norvonix.teacher.common.file.FileMgr;
import com.norvonix.teacher.common.threadpool.TaskObject;
import com.norvonix.teacher.common.util.Macro;

public class GetLocalImageTask implements TaskObject 
{
	private Handler handler;
	private boolean canceled;
	private String path;
	private int scale;
	public GetLocalImageTask(Handler handler, String path, int scale)
	{
		this.handler = handler;
		this.path = path;
		this.scale = scale;
	}
	@Override
	public void runTask() 
	{
		// Cancellation is checked only here, before decoding starts, so a cancel that comes later
		// still lets the result be posted.
		if(canceled)
			return;
		
		try
		{
			Bitmap bitmap = FileMgr.readImageFile(path, scale);		
			if(bitmap != null)
			{
				handler.sendMessage(handler.obtainMessage(Macro.HTTP_IMAGE_SUCCESS, bitmap));
			}
			else
			{
				handler.sendMessage(handler.obtainMessage(Macro.THUMBNAIL_NOTFOUND, null));
			}
		}
		catch(Exception e)
		{
			// Exceptions end the task silently, so the handler gets neither success nor not-found.
			return;
		}	
	}

	@Override
	public void onCancelTask() 
	{
		canceled = true;		
	}

}
