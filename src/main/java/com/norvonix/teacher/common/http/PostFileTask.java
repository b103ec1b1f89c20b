/*
 * Uploads one file as a multipart POST on a task-queue thread through runTask, and reports the
 * outcome to the handler as a message carrying identity in arg1. connetionProcess builds a fresh
 * HttpClient from getHttpClient and stores it in httpclient. It sends a resized copy when the file
 * exceeds 5120 bytes. It parses the reply as JSON, and its finally deletes that copy. clearNet
 * then shuts the client down. Every exception is thrown up to runTask, which turns it into a
 * failure message unless the task was cancelled.
 */
package com.norvonix.teacher.common.http;

import android.os.Handler;

import com.norvonix.teacher.common.file.FileMgr;
import com.norvonix.teacher.common.threadpool.TaskObject;
import com.norvonix.teacher.common.util.LogTrace;
import com.norvonix.teacher.common.util.Macro;
import com.norvonix.teacher.common.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 封装POST图片请求的线程中象
 */
public class PostFileTask implements TaskObject 
{
	private Handler handler;
	private String httpUrl;
	private int identity;
	/**
	 * Set by onCancelTask and read only in the two interrupt catches, so it silences error
	 * messages but does not itself stop an upload in progress.
	 */
	private boolean canceled = false;
	/**
	 * Sent URL-encoded in the media_desc header.
	 */
	private String describe = "";	
	private HttpClient httpclient;
	private int responseCode;
	private String filePath = null;
	/**
	 * 30 * 1000 = 30000 ms, used by getHttpClient for both the connect timeout and the socket read
	 * timeout.
	 */
	private int timeout = 30 * 1000;			// 读取超时时长
	
	/** @brief 封装HTTP发送POST文件请求的线程中象
	 * @param  handler   接收应答消息的对象
	 * @param  httpUrl   连接的url
	 * @param  identity   确定数据的标识
	 * @param  filePath   发送的文件路径
	 * @param  describe   文件描述
	 */
	public PostFileTask(Handler handler, String httpUrl, int identity,
			String filePath, String describe) {
		this.handler = handler;
		this.httpUrl = httpUrl;
		this.identity = identity;
		this.filePath = filePath;
		this.describe = describe;
	}
	
	/**
	 * Every failure, an Error too, sends one 276 message with identity in arg1. Interrupts that
	 * come after onCancelTask send nothing.
	 */
	public void runTask() throws InterruptedException 
	{
		try 
		{
			connetionProcess();
		}
		catch (SecurityException se)
		{
			hanlderException(se);
		}
		catch (InterruptedIOException e) 
		{
			// This catch sits ahead of the IOException one because InterruptedIOException, and so
			// a socket timeout, is its subclass; otherwise a cancelled upload would still be
			// reported as failed.
			if(canceled) 				//已取消时不发送错误消息
				return;
			hanlderException(e);
		}
		catch (InterruptedException e) 
		{
			if(canceled) 				
				return;
			hanlderException(e);
		} 
		catch (SocketException e) 
		{
			hanlderException(e);
		}
		catch (IOException e) 
		{
			hanlderException(e);
		} 
		catch (Exception e) {
			hanlderException(e);
		} 
		catch (Error e) 
		{
			// Errors cannot go through hanlderException, which takes an Exception, so the failure
			// message is built here and nothing is logged.
			handler.sendMessage(handler.obtainMessage(Macro.HTTP_FILE_FAILED, identity, 0, null));
		} 
		finally
		{
			// connetionProcess's own finally has already shut the client down and set it to null,
			// so this call normally finds null and does nothing.
			clearNet();
		}
	}
	
	private void connetionProcess() throws Exception, Error 
	{
		File uploadFile = null;
		try
		{
			httpclient = getHttpClient();
			httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);	    					//设置协议版本
			HttpPost httppost = new HttpPost(httpUrl);

			//构造HTTP头
			httppost.setHeader("media_desc", Util.URLEncoding(describe));
			httppost.setHeader("Connection", "Keep-Alive");
	    	httppost.setHeader("Charset", "UTF-8");  
	    	httppost.setHeader("Cache-Control", "no-cache");
	    	httppost.setHeader("Accept-Encoding", "gzip");  
	    	httppost.setHeader("Accept", "*/*");
			// Copies the client's parameters, including the 30 s timeouts, onto the request.
			httppost.setParams(httpclient.getParams());								//设置参数

			uploadFile = new File(filePath);
			// Only files over 5120 bytes go through FileMgr.resizeFileImage, and the path it
			// returns is sent instead. For example, a 200000-byte photo is sent as its resized
			// copy, while a 4000-byte file is sent unchanged.
			if(uploadFile.length() > 5120L)
			{
				String newPath = FileMgr.resizeFileImage(filePath);				//处理图片
				uploadFile = new File(newPath);
			}
			MultipartEntity mpEntity = new MultipartEntity();
			ContentBody cbFile = new FileBody(uploadFile);      
			// "file" is the form field name the server receives the upload under.
			mpEntity.addPart("file", cbFile);
			httppost.setEntity(mpEntity);    
			
			LogTrace.trace("executing request " + httppost.getRequestLine(), 1);
			HttpResponse response = httpclient.execute(httppost);					//执行POST请求
			responseCode = response.getStatusLine().getStatusCode();
			// A status such as 404 becomes an IOException, which runTask reports as
			// HTTP_FILE_FAILED.
			if(responseCode != HttpStatus.SC_OK)
			{	
				throw new IOException("Connection response status not OK:"+ responseCode);
			}
			HttpEntity resEntity = response.getEntity();
			if(resEntity == null)
			{	
				throw new IOException("Connection response status not OK:"+ responseCode);
			}
			String responseText = EntityUtils.toString(resEntity, HTTP.UTF_8);
			LogTrace.trace(responseText, 1);

			// A null from Util.strToJObj turns even a 200 reply into HTTP_FILE_FAILED with a null
			// obj; otherwise the JSONObject is the message obj.
			JSONObject root = Util.strToJObj(responseText);
			int backTag;
			if(root != null)
				backTag = Macro.HTTP_FILE_SUCCESS;
			else
				backTag = Macro.HTTP_FILE_FAILED;
			handler.sendMessage(handler.obtainMessage(backTag, identity, 0, root));

			resEntity.consumeContent();
		}
		//清理图片，释放内容空间
		finally
		{
			// Deletes the resized copy only; the caller's own file, sent as it is when it was 5120
			// bytes or less, stays.
			if(uploadFile != null && !uploadFile.equals(new File(filePath)) && uploadFile.exists())
				uploadFile.delete();
			
			// Sitting in finally, this releases the client's connections even when execute throws.
			clearNet();
		}

	}
	
	/**
	 * 创建一个HttpClient基类
	 * @return HttpClient
	 */
	public HttpClient getHttpClient()
	{
		// Each call creates a new DefaultHttpClient with its own connection manager, so clearNet's
		// shutdown touches only this task's client.
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
		HttpConnectionParams.setSoTimeout(httpParams, timeout);
		HttpConnectionParams.setSocketBufferSize(httpParams, 4096);
		HttpConnectionParams.setStaleCheckingEnabled(httpParams, true);
		HttpClientParams.setRedirecting(httpParams, true);// 容许重定向
		HttpProtocolParams.setUserAgent(httpParams, Macro.userAgent);// 设置客户端版本

		HttpClient client = new DefaultHttpClient(httpParams);
		client.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,HttpVersion.HTTP_1_1); // 设置协议版本
	
		return client;
	}
	
	/**
	 * Logs only the exception message, then posts HTTP_FILE_FAILED with identity in arg1, 0 in
	 * arg2 and a null obj.
	 */
	private void hanlderException(Exception exception)
	{
		LogTrace.trace("PostFileTask exception=" + exception.getMessage());
		handler.sendMessage(handler.obtainMessage(Macro.HTTP_FILE_FAILED, identity, 0, null));
	}
	
	/**
	 * The finally sets httpclient to null even when shutdown throws, so a repeated call is a
	 * no-op.
	 */
	private void clearNet()
	{
		try
		{
			if(httpclient != null)
			{
				httpclient.getConnectionManager().shutdown();
				httpclient = null;
			}
		}
		catch (Exception e) 
		{
			return;
		}
		finally 
		{
			httpclient = null;
		}
	}
	@Override
	public void onCancelTask() 
	{
		canceled = true;
	}
	/** 
	 * @param httpUrl the httpUrl to set
	 */
	public void setHttpUrl(String httpUrl) 
	{
		// Takes effect only if called before runTask builds the HttpPost.
		this.httpUrl = httpUrl;
	}	
}
