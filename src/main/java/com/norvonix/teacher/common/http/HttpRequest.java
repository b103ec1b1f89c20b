package com.norvonix.teacher.common.http;

import android.os.Handler;

import com.norvonix.teacher.common.util.LogTrace;

/**
 * HTTP请求
 */
public class HttpRequest 
{
	/**
	 * Kept for the lifetime of the object; every task built here sends its replies to this
	 * handler.
	 */
	private Handler handler;
	private String url;
	private int identity;		//大数,确定数据

	/** @brief HTTP请求   
	 * @param  handler  接收应答消息的对象
	 * @param  url  地址
	 * @param  identity  确定数据的标识
	 */
	public HttpRequest(Handler handler, String url, int identity)
	{
		this.handler = handler;
		this.url = url;
		this.identity = identity;
	}

	/** @brief POST请求表单 
	 * @return ConnectionTask     
	 * @param  param 表单参数
	 */
	public ConnectionTask postRequest(String param)
	{
		// Passes true as the third flag, where getRequest passes false.
		ConnectionTask ct = new ConnectionTask(handler, url, true, identity, false); 
		LogTrace.trace(url, 1);
		LogTrace.trace("post param=" + param, 1);
		// getBytes() uses the platform default charset; a null param throws here, after it has
		// been logged.
		ct.setDataBuf(param.getBytes());
		ConnectionLogic.getInstance().addRequest(ct);
		return ct;
	}

	/** @brief GET请求
	 * @return ConnectionTask     
	 */
	public ConnectionTask getRequest()
	{
		LogTrace.trace(url, 1);
		ConnectionTask ct = new ConnectionTask(handler, url, false, identity, false);
		ConnectionLogic.getInstance().addRequest(ct);
		return ct;
	}
	
	/** @brief 测试GET请求
	 * @return ConnectionTask     
	 */
	public ConnectionTask getRequestTest()
	{
		// Same as getRequest but passes true as the last flag and writes nothing to the log.
		ConnectionTask ct = new ConnectionTask(handler, url, false, identity, true);
		ConnectionLogic.getInstance().addRequest(ct);
		return ct;
	}
}
