/*
 * Keeps an upload's handler, URL, identity, file path and description. Each uploadRequest call
 * wraps them in a new PostFileTask and queues it on the shared UploadLogic, so the result reaches
 * the handler only as a message.
 */
package com.norvonix.teacher.common.http;

import android.os.Handler;

public class UploadRequest {
	private Handler handler;
	private String url;
	private int identity; // 大数
	private String filePath;
	private String describe;

	public UploadRequest(Handler handler, String url, int identity,
			String filePath, String describe) {
		this.handler = handler;
		this.url = url;
		this.identity = identity;
		this.filePath = filePath;
		this.describe = describe;
	}

	public void uploadRequest() {
		PostFileTask pft = new PostFileTask(handler, url, identity, filePath,
				describe);
		UploadLogic.getInstance().addRequest(pft);
	}
}
