package com.ixtalor.sdk.core.task;

import android.os.Handler;
import android.os.Looper;

import com.ixtalor.sdk.core.callback.Callback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class TaskControllerImpl implements TaskController {

    private static volatile TaskControllerImpl instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private TaskControllerImpl() {
    }

    public static TaskController with() {
        if (instance == null) {
            synchronized (TaskControllerImpl.class) {
                if (instance == null) {
                    instance = new TaskControllerImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    @Override
    public void postDelayed(Runnable runnable, long delayed) {
        handler.postDelayed(runnable, delayed);
    }

    @Override
    public void autoPost(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    @Override
    public void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    @Override
    public void run(Runnable runnable) {
        executor.execute(runnable);
    }

    @Override
    public <T> AbsTask<T> start(final AbsTask<T> task) {
        startTask(task, null, null);
        return task;
    }

    @Override
    public <T> T startSync(AbsTask<T> task) throws Throwable {
        T result = task.doBackground();
        task.onSuccess(result);
        return result;
    }

    @Override
    public <T extends AbsTask<?>> Callback.Cancelable startTasks(final Callback.GroupCallback<T> groupCallback, final T... args) {
        final AtomicInteger count = new AtomicInteger(args.length);
        for (T task : args) {
            startTask(task, groupCallback, count);
        }
        return new Callback.Cancelable() {
            private boolean cancelled;

            @Override
            public void cancel() {
                cancelled = true;
                for (T task : args) {
                    task.cancel();
                }
            }

            @Override
            public boolean isCancelled() {
                return cancelled;
            }
        };
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private <T> void startTask(final AbsTask task, final Callback.GroupCallback<T> group, final AtomicInteger count) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Throwable error = null;
                Object result = null;
                try {
                    if (!task.isCancelled()) {
                        result = task.doBackground();
                    }
                } catch (Throwable ex) {
                    error = ex;
                }
                final Object r = result;
                final Throwable e = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        T item = (T) task;
                        if (task.isCancelled()) {
                            Callback.CancelledException cex = new Callback.CancelledException("任务已取消");
                            if (group != null) group.onCancelled(item, cex);
                        } else if (e != null) {
                            task.onError(e, false);
                            if (group != null) group.onError(item, e, false);
                        } else {
                            task.onSuccess(r);
                            if (group != null) group.onSuccess(item);
                        }
                        if (group != null) {
                            group.onFinished(item);
                            if (count.decrementAndGet() == 0) {
                                group.onAllFinished();
                            }
                        }
                    }
                });
            }
        });
    }
}
