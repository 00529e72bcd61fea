package com.ixtalor.sdk.core.task;

import com.ixtalor.sdk.core.callback.Callback;

/**
 * 异步任务基类: doBackground 在后台线程执行, 结果回调在UI线程
 */
public abstract class AbsTask<ResultType> implements Callback.Cancelable {

    private volatile boolean cancelled;

    protected abstract ResultType doBackground() throws Throwable;

    protected void onSuccess(ResultType result) {
    }

    protected void onError(Throwable ex, boolean isCallbackError) {
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
