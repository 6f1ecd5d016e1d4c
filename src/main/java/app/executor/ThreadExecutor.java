/*
 * Routes main-thread and disk-IO work through one lazily created singleton that forwards every
 * call to a swappable TaskExecutor delegate. The static executors call runOnMain or runOnDisk,
 * which fetch the instance and post through whatever delegate it holds at that moment.
 */
package app.executor;

import androidx.annotation.NonNull;
import androidx.arch.core.executor.DefaultTaskExecutor;
import androidx.arch.core.executor.TaskExecutor;

import java.util.concurrent.Executor;

/**
 * 执行器的工具类
 */
public class ThreadExecutor extends TaskExecutor {

    //创建主线程执行器
    @NonNull
    public static final Executor mainThreadExecutor = ThreadExecutor::runOnMain;
    //创建磁盘读写线程执行器
    @NonNull
    public static final Executor diskIoExecutor = ThreadExecutor::runOnDisk;
    //单例模式
    public static volatile ThreadExecutor instance;

    //获取磁盘线程执行器的实例
    @NonNull
    public static Executor getDiskIoExecutor() {
        return diskIoExecutor;
    }

    //获取ThreadExecutor的实例
    @NonNull
    public static ThreadExecutor getInstance() {
        // The volatile field plus a second null check under the class lock ensures that concurrent
        // first callers create only one instance.
        if (instance != null) {
            return instance;
        }
        synchronized (ThreadExecutor.class) {
            if (instance == null) {
                instance = new ThreadExecutor();
            }
        }
        return instance;
    }

    //在主线程上运行的Runnable
    public static void runOnMain(@NonNull Runnable runnable) {
        getInstance().postToMainThread(runnable);
    }

    //在磁盘上运行
    public static void runOnDisk(@NonNull Runnable runnable) {
        getInstance().executeOnDiskIO(runnable);
    }

    //全局的默认代理和当前代理
    @NonNull
    public final TaskExecutor defaultDelegate = new DefaultTaskExecutor();
    /**
     * Assigning another TaskExecutor here redirects all later work from both static executors;
     * resetting it to defaultDelegate restores the standard behavior.
     */
    @NonNull
    public TaskExecutor delegate = defaultDelegate;

    //在磁盘IO上执行Runnable
    @Override
    public void executeOnDiskIO(@NonNull Runnable runnable) {
        delegate.executeOnDiskIO(runnable);
    }

    //是否为主线程
    @Override
    public boolean isMainThread() {
        return delegate.isMainThread();
    }

    //在主线程执行Runnable
    @Override
    public void postToMainThread(@NonNull Runnable runnable) {
        delegate.postToMainThread(runnable);
    }
}
