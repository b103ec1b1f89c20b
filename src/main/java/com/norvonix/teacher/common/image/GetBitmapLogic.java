/*
 * Keeps one lazily created instance, made under the class lock in getInstance. Its TaskQueue(10)
 * accepts any TaskObject and can be stopped as a whole through terminateAllRequest.
 */
package com.norvonix.teacher.common.image;

import com.norvonix.teacher.common.threadpool.TaskObject;
import com.norvonix.teacher.common.threadpool.TaskQueue;

/**
 * 获取照片文件的任务调度
 */
public final class GetBitmapLogic 
{
	private static GetBitmapLogic instance = null;
	private TaskQueue  requestQueue;
	private GetBitmapLogic()
	{
		requestQueue = new TaskQueue(10);
	}
	
	public static synchronized GetBitmapLogic getInstance()
	{
		if (instance == null)
			instance = new GetBitmapLogic();
		
		return instance;
	}
	
	public void addRequest(TaskObject req) 
	{
		if (requestQueue != null)
			requestQueue.addTask(req);
	}
	
	/**
	 * Stops only this queue; tasks on the other image and upload queues keep running.
	 */
	public void terminateAllRequest()
	{
		if(requestQueue != null)
			requestQueue.terminateAllThread();
	}
}
