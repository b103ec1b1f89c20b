/*
 * Sends multipart POST requests through a single-thread TaskQueue, so requests run one at a time
 * in the order added. Each PostTask builds a fresh HttpClient with 30-second timeouts and sends
 * the UTF-8 text fields and the files. It maps the HTTP status or the exception to one result
 * code, closes the client, and posts the outcome to the main thread: onRequestCanceled when
 * onCancelTask ran, onResult otherwise.
 */
package com.norvonix.teacher.common.http;

import android.os.Handler;
import android.os.Looper;

import com.norvonix.teacher.common.threadpool.TaskObject;
import com.norvonix.teacher.common.threadpool.TaskQueue;
import com.norvonix.teacher.common.util.LogTrace;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * multipart/form-data 的 POST 请求（文字字段 + 文件），结果在主线程回调 RequestReceiver。
 * resultCode: 200 success (resp is the body), 500 server error (resp is the body), 408 timeout,
 * -1 any other failure. The tag passed back is always null.
 */
public class ConnectionHelper {

	private static final Charset UTF_8 = Charset.forName("UTF-8");
	/** 连接和读取超时：30 秒 */
	private static final int TIMEOUT = 30 * 1000;

	/**
	 * Created on the first obtainInstance call, which is synchronized so that concurrent first
	 * calls still produce a single instance.
	 */
	private static ConnectionHelper instance;

	/**
	 * One thread, so a long upload delays every request added after it.
	 */
	private TaskQueue requestQueue = new TaskQueue(1);
	/**
	 * Bound to the main looper, so both callbacks always run on the UI thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public interface RequestReceiver {
		void onResult(int resultCode, int reqId, Object tag, String resp);

		void onRequestCanceled(int reqId, Object tag);
	}

	private ConnectionHelper() {
	}

	public static synchronized ConnectionHelper obtainInstance() {
		if (instance == null) {
			instance = new ConnectionHelper();
		}
		return instance;
	}

	/**
	 * 文字字段以 UTF-8 发送，文件按 PostFileBody.key 命名（images[0]、images[1]…）。
	 */
	public void httpPost(String url, int reqId, List<NameValuePair> params, List<PostFileBody> files,
			RequestReceiver receiver) {
		// params and files are iterated without null checks, so callers pass empty lists rather
		// than null.
		requestQueue.addTask(new PostTask(url, reqId, params, files, receiver));
	}

	private class PostTask implements TaskObject {
		private String url;
		private int reqId;
		private List<NameValuePair> params;
		private List<PostFileBody> files;
		private RequestReceiver receiver;
		/**
		 * Written by the worker thread and read by onCancelTask on another thread, hence volatile.
		 */
		private volatile HttpPost post;
		private volatile boolean canceled = false;

		PostTask(String url, int reqId, List<NameValuePair> params, List<PostFileBody> files,
				RequestReceiver receiver) {
			this.url = url;
			this.reqId = reqId;
			this.params = params;
			this.files = files;
			this.receiver = receiver;
		}

		@Override
		public void runTask() throws InterruptedException {
			int resultCode;
			String resp = null;
			HttpClient client = null;
			try {
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
				HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
				client = new DefaultHttpClient(httpParams);

				// STRICT mode with a null boundary lets the library generate the boundary. UTF_8
				// is the charset for the part headers.
				MultipartEntity entity = new MultipartEntity(HttpMultipartMode.STRICT, null, UTF_8);
				for (NameValuePair pair : params) {
					entity.addPart(pair.getName(), new StringBody(pair.getValue(), UTF_8));
				}
				for (PostFileBody body : files) {
					entity.addPart(body.key, new FileBody(body.file));
				}
				post = new HttpPost(url);
				post.setEntity(entity);

				HttpResponse response = client.execute(post);
				int status = response.getStatusLine().getStatusCode();
				HttpEntity resEntity = response.getEntity();
				// The body is read before the status is mapped, so server error pages are also
				// handed to the receiver.
				resp = resEntity == null ? "" : EntityUtils.toString(resEntity, "UTF-8");
				if (status == HttpStatus.SC_OK) {
					resultCode = HttpStatus.SC_OK;
				} else if (status >= 500) {
					resultCode = 500;
				} else if (status == HttpStatus.SC_REQUEST_TIMEOUT) {
					resultCode = 408;
				} else {
					LogTrace.trace("ConnectionHelper status " + status);
					resultCode = -1;
				}
			} catch (InterruptedIOException e) {
				// 连接或读取超时（取消时由下面的 canceled 处理）
				resultCode = 408;
			} catch (IOException e) {
				LogTrace.trace("ConnectionHelper " + e);
				resultCode = -1;
			} catch (Exception e) {
				// 例如地址不合法
				LogTrace.trace("ConnectionHelper " + e);
				resultCode = -1;
			} finally {
				if (client != null) {
					// Each task builds its own client, so shutting down its connection manager
					// here releases the connections after every request.
					client.getConnectionManager().shutdown();
				}
			}
			// This is checked after the request ends. An aborted request usually ends in the
			// IOException branch, and this flag turns that into a cancel callback instead of a -1
			// result.
			if (canceled) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						receiver.onRequestCanceled(reqId, null);
					}
				});
			} else {
				// Copied into final locals so the Runnable can capture them.
				final int code = resultCode;
				final String body = resp;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						receiver.onResult(code, reqId, null, body);
					}
				});
			}
		}

		/**
		 * 中止连接，结果以 onRequestCanceled 通知。
		 */
		@Override
		public void onCancelTask() {
			canceled = true;
			HttpPost p = post;
			if (p != null) {
				// abort from another thread makes a blocked execute fail at once rather than wait
				// for the timeout. If post has not been created yet, only the flag is set.
				p.abort();
			}
		}
	}
}
