/*
 * A request task that first checks its envelope against the JSON held by the callback. If the
 * check passes it sends nothing; otherwise it hands the envelope to the callback and returns its
 * string. The main thread then passes that string to send() on each tracking session whose id is
 * in configKeys.
 */
package app.task;

import android.text.TextUtils;

import registry.TrackerRegistry;
import tracking.TrackingSession;
import validation.RequestValidator;

import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

public class SendTask extends RequestTask {

    public SendTask(JsonCallback callback, HashSet<String> configKeys, JSONObject envelope, long now) {
        super(callback, configKeys, envelope, now);
    }

    @Override
    public void onPostExecute(String result) {
        // A null result from doInBackground counts as empty, so a validated request skips dispatch
        // but still reaches super.onPostExecute.
        if (!TextUtils.isEmpty(result)) {
            dispatchResult(result);
        }
        super.onPostExecute(result);
    }

    @Override
    public String doInBackground(Object... voids) {
        // nothing to send when the check against the stored JSON succeeds
        if (RequestValidator.validate(this.envelope, this.callbacks.getJson())) {
            return null;
        }

        // onResult is called here on the background thread, not the main thread.
        this.callbacks.onResult(envelope);

        return envelope.toString();
    }

    public final void dispatchResult(String result) {
        TrackerRegistry registry = TrackerRegistry.getInstance();

        if (registry != null) {
            List<TrackingSession> sessions = registry.getSessions();

            // dispatch only to sessions whose id is in the key set
            for (TrackingSession session : sessions) {
                if (configKeys.contains(session.getId())) {
                    session.getTracker().send(result, timestamp);
                }
            }
        }
    }
}
