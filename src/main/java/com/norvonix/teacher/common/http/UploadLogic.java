/*
 * Holds one lazily created instance, made under the class lock in getInstance. Its TaskQueue is
 * built with an argument of 1 and receives every PostFileTask added here.
 */
package com.norvonix.teacher.common.http;

import com.norvonix.teacher.common.threadpool.TaskQueue;

/**
 * 图片上传队列
 */
public final class UploadLogic {
	private static UploadLogic instance = null;
	private TaskQueue requestQueue;

	private UploadLogic() {
		requestQueue = new TaskQueue(1);
	}

	public static synchronized UploadLogic getInstance() {
		if (instance == null)
			instance = new UploadLogic();

		return instance;
	}

	public void addRequest(PostFileTask req) {
		if (requestQueue != null) {
			requestQueue.addTask(req);
		}
	}
}
