package v4;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** Runs one-off SDK tasks (immediate uploads) off the caller's thread. */
public class ExecutorUtils {

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static Future<?> submit(Runnable task) {
        return executor.submit(task);
    }
}
