// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics.FirebaseCrashlytics): no Firebase backend is
// reachable here, so each recorded exception is kept in memory as a report, together with the custom keys and log
// lines set before it (as Crashlytics attaches them), and printed to stderr.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics {

    /** One recorded exception with the keys and log lines current when it was recorded. */
    public static final class Report {
        public final Throwable throwable;
        public final Map<String, String> keys;
        public final List<String> logs;

        Report(Throwable throwable, Map<String, String> keys, List<String> logs) {
            this.throwable = throwable;
            this.keys = keys;
            this.logs = logs;
        }
    }

    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public final List<Report> reports = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> keys = new LinkedHashMap<>();
    private final List<String> logs = new ArrayList<>();
    private volatile boolean collectionEnabled = true;

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public synchronized void setCustomKey(String key, String value) {
        keys.put(key, value);
    }

    public synchronized void log(String message) {
        logs.add(message);
    }

    public synchronized void recordException(Throwable throwable) {
        if (!collectionEnabled) return;
        reports.add(new Report(throwable, new LinkedHashMap<>(keys), new ArrayList<>(logs)));
        logs.clear();
        System.err.println("Crashlytics report: " + throwable);
    }
}
