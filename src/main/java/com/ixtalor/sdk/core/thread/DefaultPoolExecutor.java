package com.ixtalor.sdk.core.thread;

import com.ixtalor.sdk.core.util.LogHelper;

import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 阻塞执行任务并返回结果的线程池
 */
public class DefaultPoolExecutor extends ThreadPoolExecutor {

    private static volatile DefaultPoolExecutor instance;

    private final ThreadLocal<Boolean> inPool = new ThreadLocal<>();

    private DefaultPoolExecutor() {
        super(2, 4, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    public static DefaultPoolExecutor getDefault() {
        if (instance == null) {
            synchronized (DefaultPoolExecutor.class) {
                if (instance == null) {
                    instance = new DefaultPoolExecutor();
                }
            }
        }
        return instance;
    }

    /**
     * 在线程池中执行并等待结果, 失败返回null
     */
    public <T> T execute(final Callable<T> callable) {
        try {
            if (inPool.get() != null) {
                return callable.call();
            }
            return submit(new Callable<T>() {
                @Override
                public T call() throws Exception {
                    inPool.set(true);
                    try {
                        return callable.call();
                    } finally {
                        inPool.remove();
                    }
                }
            }).get();
        } catch (Exception e) {
            LogHelper.e("执行任务异常：" + e.getMessage());
            return null;
        }
    }
}
