/*
 * Callback set for a download's life: start, progress as current and total length, pause, success,
 * cancel, and an error code with message.
 */
package com.norvonix.teacher.common.http;

/** @brief 下载过程回调接口
 */
public interface IHttpListener 
{
	void startDownloadCallback() ;
	void onProgressChanged(long curLen, long totalLen);
	void pausedCallback();
	void successDownloadCallback();
	void canceledCallback();
	void onError(int errCode, String msg);
}
