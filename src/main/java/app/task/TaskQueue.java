/*
 * Runs BaseTask instances one after another. enqueue appends to pendingTasks and starts a task
 * only when none is running. Each finished task calls back onTaskFinished, which polls the next
 * one.
 */
package app.task;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskQueue implements BaseTask.TaskListener {
    public final ArrayDeque<BaseTask> pendingTasks = new ArrayDeque<>();

    public BaseTask currentTask = null;
    public final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
    /**
     * One core thread and at most one thread, so any task handed to this executor runs on a single
     * worker.
     */
    public final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS, taskQueue);

    @Override
    public void onTaskFinished(BaseTask baseTask) {
        currentTask = null;
        runNext();
    }

    // run the next task
    public final void runNext() {
        // Example: enqueue A, then B. A starts at once and B waits in pendingTasks. When A
        // finishes, currentTask is reset and poll returns B. After B, poll returns null and the
        // queue goes idle.
        currentTask = pendingTasks.poll();
        // only run if a task was pending
        if (currentTask != null) {
            currentTask.executeOn(executor);
        }
    }

    public void enqueue(BaseTask task) {
        task.setListener(this);

        pendingTasks.add(task);

        if (currentTask == null) {
            runNext();
        }
    }
}
