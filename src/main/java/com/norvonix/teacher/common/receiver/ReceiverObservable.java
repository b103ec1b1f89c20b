/*
 * Keeps one process-wide list of ReceiverObserver callbacks and broadcasts network and storage
 * events to them. Adding, removing and notifying all lock the same instance, so observers run one
 * notification at a time while that lock is held.
 */
package com.norvonix.teacher.common.receiver;

import java.util.ArrayList;

/**
 * 观察者模式，网络的变化、SD卡的变化都用到了
 */
public final class ReceiverObservable {

	private ArrayList<ReceiverObserver> obs;
	private static ReceiverObservable instance;

	private ReceiverObservable() {
		obs = new ArrayList<ReceiverObserver>();
	}

	/**
	 * 获取observer单例
	 */
	public synchronized static ReceiverObservable getInstance() {
		if (instance == null) {
			instance = new ReceiverObservable();
		}
		return instance;
	}

	/**
	 * 设置一个观察者
	 */
	public synchronized void addObserver(ReceiverObserver o) {
		if (o == null || obs == null)
			return;
		// Adding an observer that is already registered is ignored, so it is never called twice
		// per event.
		if (!obs.contains(o)) {
			obs.add(o);
		}
	}

	/**
	 * 删除一个观察者
	 */
	public synchronized void deleteObserver(ReceiverObserver o) {
		if (o == null || obs == null || obs.isEmpty())
			return;
		if (obs.contains(o)) {
			obs.remove(o);
		}
	}

	/**
	 * 消息通知所有观察者
	 * @param data 通知获得的数据
	 * @param fromType 数据来源类型
	 * @param toType 数据之行类型
	 */
	public void notifyObservers(Object data,  int fromType, int toType) {
		synchronized (this) {

			// Walks from the newest observer to the oldest. The lock is reentrant, so an observer
			// may remove itself inside update. Removing index i leaves indices 0 to i-1 unchanged,
			// so the next step is still valid.
			for (int i = obs.size() - 1; i >= 0; i--) {
				obs.get(i).update(data, fromType, toType);
			}
		}
	}
}
