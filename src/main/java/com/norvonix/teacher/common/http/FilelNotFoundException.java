package com.norvonix.teacher.common.http;

/**
 * Title:FilelNotFoundException
 * Description 文件不存在异常
 */
public class FilelNotFoundException extends Exception
{
	private String msg = null;

	/**
	 * 构造方法
	 * 
	 * @param msg
	 * @param type
	 */
	public FilelNotFoundException(String msg, int type)
	{
		// type is not stored; getMessage returns only msg.
		this.msg = msg;
	}

	@Override
	public String getMessage()
	{
		return msg;
	}
}
