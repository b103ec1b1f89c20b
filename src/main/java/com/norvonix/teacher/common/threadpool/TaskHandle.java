package com.norvonix.teacher.common.threadpool;

/**
 * 任务句柄
 */
public interface TaskHandle {

    /** 初始化未开始状态 */
    public static final int TASK_STATE_INITIALIZE = 0;
    /** 开始执行状态 */
    public static final int TASK_STATE_WAITING = 1;
    /** 线程运行状态 */
    public static final int TASK_STATE_RUNNING = 2;
    /** 执行完成状态 */
    public static final int TASK_STATE_FINISHED = 3;
    /** 提前取消状态 */
    public static final int TASK_STATE_CANCEL = 4;
    /** 运行中取消状态*/
    public static final int TASK_STATE_CANCELRUNNING = 5;
    
    /**
     * 获取任务状态
     */
    public int getState();

    /**
     * 停止任务
     */
    public boolean cancel();
    
    /**
     * 获取关联任务
     */
    public TaskObject getTaskObject();
    
}
