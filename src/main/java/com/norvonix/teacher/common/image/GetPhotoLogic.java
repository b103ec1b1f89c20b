/*
 * Provides one shared, lazily created queue, built with TaskQueue(3), that accepts only
 * GetPhotoTask instances.
 */
package com.norvonix.teacher.common.image;

import com.norvonix.teacher.common.threadpool.TaskQueue;

public final class GetPhotoLogic {
	private static GetPhotoLogic instance = null;
	private TaskQueue requestQueue;

	private GetPhotoLogic() {
		requestQueue = new TaskQueue(3);
	}

	public static synchronized GetPhotoLogic getInstance() {
		if (instance == null)
			instance = new GetPhotoLogic();

		return instance;
	}

	public void addRequest(GetPhotoTask req) {
		if (requestQueue != null) {
			requestQueue.addTask(req);
		}

	}
}
