/*
 * Base for the app's background tasks, built on AsyncTask with Object parameters and a String
 * result. It holds a JsonCallback for subclasses and, when a task finishes, tells an optional
 * TaskListener so a queue can start the next task.
 */
package app.task;

import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

public abstract class BaseTask extends AsyncTask<Object, Void, String> {
    public TaskListener listener;

    public final JsonCallback callbacks;

    public BaseTask(JsonCallback callback) {
        this.callbacks = callback;
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    /**
     * AsyncTask calls this on the main thread after doInBackground; an override reaches the
     * listener only through super.
     */
    @Override
    public void onPostExecute(String result) {
        // tell the listener that this task has finished
        if (listener != null) {
            listener.onTaskFinished(this);
        }
    }

    /**
     * Runs on the given executor instead of AsyncTask's default one.
     */
    public void executeOn(ThreadPoolExecutor executor) {
        executeOnExecutor(executor);
    }

    public interface JsonCallback {
        void onResult(JSONObject json);
        JSONObject getJson();
    }

    public interface TaskListener {
        void onTaskFinished(BaseTask baseTask);
    }
}
