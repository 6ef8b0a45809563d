// Stand-in for the unserved Firebase Crashlytics SDK (only getInstance() and setUserId; it records nothing).
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /**
     * Ignores the id, unlike Crashlytics, which attaches it to later crash reports.
     */
    public void setUserId(String id) {}
}
