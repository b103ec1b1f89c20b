package com.norvonix.teacher.common.image;

/** @brief 回复点击事件处理接口
 * onDelCallback(long commentId, long replyId)       删除
 * onReplyCallback(long commentId, long replyId, String name, int mode)  回复
 */
public interface IReplyInterface 
{
	/**
	 * Both callbacks identify the target by a comment id and a reply id.
	 */
	public void onDelCallback(long commentId, long replyId);
	public void onReplyCallback(long commentId, long replyId, String name, int mode);
}
