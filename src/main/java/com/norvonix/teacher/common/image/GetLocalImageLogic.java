/*
 * Keeps one lazily created instance, made under the class lock in getInstance. Its TaskQueue(5)
 * accepts any TaskObject, such as GetLocalImageTask, and terminateAllRequest stops the queue as a
 * whole.
 */
package com.norvonix.teacher.common.image;

import com.norvonix.teacher.common.threadpool.TaskObject;
import com.norvonix.teacher.common.threadpool.TaskQueue;

/**
 * 获取本地图片文件的任务调度
 */
public final class GetLocalImageLogic 
{
	private static GetLocalImageLogic instance = null;
	private TaskQueue  requestQueue;
	private GetLocalImageLogic()
	{
		requestQueue = new TaskQueue(5);
	}
	
	public static synchronized GetLocalImageLogic getInstance()
	{
		if (instance == null)
			instance = new GetLocalImageLogic();
		
		return instance;
	}
	
	public void addRequest(TaskObject req) 
	{
		if (requestQueue != null)
			requestQueue.addTask(req);
	}
	
	/**
	 * Stops only this queue, leaving the other queues untouched.
	 */
	public void terminateAllRequest()
	{
		if(requestQueue != null)
			requestQueue.terminateAllThread();
	}
}
