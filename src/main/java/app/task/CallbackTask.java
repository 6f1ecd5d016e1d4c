/*
 * A background task that only calls the callback's onResult with null on the worker thread and
 * returns no result.
 */
package app.task;

public class CallbackTask extends BaseTask {

    public CallbackTask(JsonCallback callback) {
        super(callback);
    }

    @Override
    public String doInBackground(Object... voids) {
        callbacks.onResult(null);
        return null;
    }
}
