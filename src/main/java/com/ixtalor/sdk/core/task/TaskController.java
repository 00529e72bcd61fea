package com.ixtalor.sdk.core.task;

import com.ixtalor.sdk.core.callback.Callback;

/**
 * 任务调度器
 */
public interface TaskController {

    /**
     * 投入到UI线程直接运行
     *
     * @param runnable
     */
    void post(Runnable runnable);

    /**
     * 投入到UI线程延时运行
     *
     * @param runnable
     * @param delayed
     */
    void postDelayed(Runnable runnable, long delayed);

    /**
     * 将不在UI线程的任务投入到UI线程中执行, 在当前线程中的任务直接执行
     *
     * @param runnable
     */
    void autoPost(Runnable runnable);

    /**
     * 移除任务
     *
     * @param runnable
     */
    void removeCallbacks(Runnable runnable);

    /**
     * 直接开始一个非UI线程任务, 在调用线程中执行
     *
     * @param runnable
     */
    void run(Runnable runnable);

    /**
     * 在线程池里异步执行task
     *
     * @param task
     */
    <T> AbsTask<T> start(AbsTask<T> task);

    /**
     * 在当前线程阻塞执行task
     *
     * @param task
     */
    <T> T startSync(AbsTask<T> task) throws Throwable;

    /**
     * 异步执行task列表, 并在全部任务完成后回调callback
     *
     * @param args
     */
    <T extends AbsTask<?>> Callback.Cancelable startTasks(Callback.GroupCallback<T> groupCallback, T... args);
}
