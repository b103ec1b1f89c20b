/*
 * Lazily creates one shared ConnectionLogic whose TaskQueue is built with the argument 8, and
 * passes each ConnectionTask handed to addRequest into that queue.
 */
package com.norvonix.teacher.common.http;

import com.norvonix.teacher.common.threadpool.TaskQueue;

/**
 * Title:ConnectionLogic
 * Description:下载线程管理类，设定同一时间能够下载的线程数量
 */
public final class ConnectionLogic
{
	private static ConnectionLogic instance = null;
	private TaskQueue requestQueue = null;

	private ConnectionLogic()
	{
		// 创建8个并行下载线程
		requestQueue = new TaskQueue(8);
	}

	/**
	 * Synchronized so that two threads calling this for the first time at once cannot build two
	 * separate queues.
	 */
	public static synchronized ConnectionLogic getInstance()
	{
		if (instance == null)
			instance = new ConnectionLogic();
		return instance;
	}

	/**
	 * 加入下载线程，管理器会根据设定同一并行下载线程的数量来决定此线程是否已经执行
	 * 
	 * @param req
	 */
	public void addRequest(ConnectionTask req)
	{
		if (requestQueue != null)
			requestQueue.addTask(req);
	}
}
