/*
 * Runs TaskObjects on a fixed pool that is created lazily. The HashSet holds every task that has
 * not finished or been cancelled. Each Task moves from WAITING to RUNNING to FINISHED, or to
 * CANCEL or CANCELRUNNING when cancel is called. A state change is made under the task's lock, and
 * removal from the set is made under the queue's lock.
 */
package com.norvonix.teacher.common.threadpool;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 固定线程数的任务队列：任务按加入顺序等待，最多 threadCount 个同时运行。
 * terminateAllThread cancels every waiting and running task and stops the threads; the next
 * addTask starts a new set of threads.
 */
public class TaskQueue {

	private final int threadCount;
	private ExecutorService executor;
	/** 等待中和运行中的任务 */
	private final HashSet<Task> tasks = new HashSet<Task>();

	public TaskQueue(int threadCount) {
		this.threadCount = threadCount;
	}

	public synchronized TaskHandle addTask(TaskObject object) {
		if (executor == null) {
			// Created here both on first use and after terminateAllThread has set the executor to
			// null.
			executor = Executors.newFixedThreadPool(threadCount);
		}
		Task task = new Task(object);
		tasks.add(task);
		// The state is set before execute, so the worker thread finds WAITING when it reaches the
		// task.
		task.state = TaskHandle.TASK_STATE_WAITING;
		executor.execute(task);
		return task;
	}

	public void terminateAllThread() {
		ArrayList<Task> all;
		synchronized (this) {
			// The set is copied and cleared under the lock. The tasks are then cancelled outside
			// it, so no onCancelTask runs while the queue is locked.
			all = new ArrayList<Task>(tasks);
			tasks.clear();
			if (executor != null) {
				// shutdownNow also interrupts the running workers and discards the tasks the pool
				// has not started.
				executor.shutdownNow();
				executor = null;
			}
		}
		for (Task task : all) {
			task.cancel();
		}
	}

	private synchronized void remove(Task task) {
		tasks.remove(task);
	}

	/**
	 * 任务句柄：取消时调用 onCancelTask，运行中的还会中断所在线程。
	 */
	private class Task implements TaskHandle, Runnable {
		private final TaskObject object;
		private int state = TASK_STATE_INITIALIZE;
		private Thread runner;

		Task(TaskObject object) {
			this.object = object;
		}

		@Override
		public void run() {
			synchronized (this) {
				// A task cancelled while it was waiting is skipped when a thread picks it up.
				if (state != TASK_STATE_WAITING) {
					return;
				}
				state = TASK_STATE_RUNNING;
				runner = Thread.currentThread();
			}
			try {
				object.runTask();
			} catch (InterruptedException e) {
			} finally {
				synchronized (this) {
					runner = null;
					// Only a normal end becomes FINISHED. CANCELRUNNING stays, so getState still
					// shows the cancel.
					if (state == TASK_STATE_RUNNING) {
						state = TASK_STATE_FINISHED;
					}
				}
				remove(this);
			}
		}

		@Override
		public synchronized int getState() {
			return state;
		}

		/**
		 * onCancelTask comes before the interrupt, so the task already knows it was canceled when
		 * the InterruptedException reaches it.
		 */
		@Override
		public boolean cancel() {
			synchronized (this) {
				if (state == TASK_STATE_INITIALIZE || state == TASK_STATE_WAITING) {
					state = TASK_STATE_CANCEL;
					object.onCancelTask();
				} else if (state == TASK_STATE_RUNNING) {
					state = TASK_STATE_CANCELRUNNING;
					object.onCancelTask();
					runner.interrupt();
				} else {
					// Returns false for a task that is already finished or cancelled. onCancelTask
					// is never called twice.
					return false;
				}
			}
			remove(this);
			return true;
		}

		@Override
		public TaskObject getTaskObject() {
			return object;
		}
	}
}
