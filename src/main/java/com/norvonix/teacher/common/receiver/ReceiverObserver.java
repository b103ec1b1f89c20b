package com.norvonix.teacher.common.receiver;

/**
 * 观察者
 *
 */
public interface ReceiverObserver {

	/**
	 * 更新
	 *
	 * @param data      消息数据
	 * @param fromType  来源类型
	 * @param toType    通知类型
	 */
	public void update(final Object data, final int fromType, final int toType);
}
