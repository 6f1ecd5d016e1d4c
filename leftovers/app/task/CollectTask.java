/*
 * A request task whose background step only serialises its JSON envelope. On the main thread, the
 * resulting string is passed to track() on every registered tracking session whose id is in
 * configKeys, and the parent's onPostExecute runs after that.
 */
package app.task;

import registry.TrackerRegistry;
import tracking.TrackingSession;

import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

public class CollectTask extends RequestTask {
    public CollectTask(JsonCallback callback, HashSet<String> configKeys, JSONObject envelope, long now) {
        super(callback, configKeys, envelope, now);
    }

    @Override
    public void onPostExecute(String result) {
        dispatchResult(result);
        super.onPostExecute(result);
    }

    @Override
    public String doInBackground(Object... voids) {
        return envelope.toString();
    }

    public final void dispatchResult(final String result) {
        TrackerRegistry registry = TrackerRegistry.getInstance();

        // Without a registry instance nothing is dispatched, but super.onPostExecute still runs
        // afterwards.
        if (registry != null) {
            List<TrackingSession> sessions = registry.getSessions();

            // dispatch only to sessions whose id is in the key set
            for (TrackingSession session : sessions) {
                if (configKeys.contains(session.getId())) {
                    session.getTracker().track(result, timestamp);
                }
            }
        }
    }

}
