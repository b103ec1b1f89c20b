/*
 * Keeps one process-wide list of Android Handlers and broadcasts messages to all of them. Callers
 * register a Handler, call notifyRefresh to send each registered Handler its own Message with the
 * same what, arg1, arg2 and obj, and unregister when done. Whichever method runs first creates the
 * list lazily. Adding, removing and the send loop all lock on that list.
 */
package com.norvonix.teacher.manager;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 前台通知的管理类
 */
public class NotifyManager {

	private static NotifyManager instance;
	private List<Handler> lstHandler;
	
	private  NotifyManager()
	{
		
	}

	public static NotifyManager getInstance() {
		if (instance == null) {
			instance = new NotifyManager();
		}
		return instance;
	}
	/**
	 * @description 注册需要接收通知的Handler
	 */
	public void registerHandler(Handler handler) {
		if (lstHandler == null)
			lstHandler = new ArrayList<Handler>();
		synchronized (lstHandler) {
			lstHandler.add(handler);
		}
	}
	/**
	 * @description 注销已经在接收通知的Handler
	 */
	public void unregisterHandler(Handler handler) {
		// If no list exists yet, only an empty one is created and nothing is removed.
		if (lstHandler == null)
			lstHandler = new ArrayList<Handler>();
		else {
			synchronized (lstHandler) {
				lstHandler.remove(handler);
			}
		}
	}
	/**
	 * @description 当其他任务完成之后，可以发送通知，通知需要接收信息的Handler
	 */
	public void notifyRefresh(int msgType, int arg1, int arg2, Object obj) {
		// If no list exists yet, nothing is sent; the call only creates the empty list.
		if (lstHandler == null) {
			lstHandler = new ArrayList<Handler>();
		} else {
			synchronized (lstHandler) {
				if (lstHandler.size() != 0) {
					// Walks from the last index down. Each Handler gets a fresh Message from
					// obtainMessage, because one Message object cannot be queued twice.
					for (int i = lstHandler.size() - 1; i >= 0; i--) {
						Handler handler = lstHandler.get(i);
						handler.sendMessage(handler.obtainMessage(msgType,
								arg1, arg2, obj));
					}
				}
			}
		}
	}
}
