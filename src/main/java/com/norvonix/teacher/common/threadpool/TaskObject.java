/*
 * Describes a unit of work that can be interrupted while running or cancelled, plus codes for its
 * response outcome.
 */
package com.norvonix.teacher.common.threadpool;

/**
 * 任务对象
 */
public interface TaskObject {

    public static final int RESPONSE_SUCCESS = 0;
    public static final int RESPONSE_TIMEOUT_ONRUN = 1;
    public static final int RESPONSE_TIMEOUT_RUNNING = 2;
    
    /**
     * 运行任务
     * @throws InterruptedException
     */
    public void runTask() throws InterruptedException;

    /**
     * 取消任务
     */
    public void onCancelTask();

}
