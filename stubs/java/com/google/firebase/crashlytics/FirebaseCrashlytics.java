package com.google.firebase.crashlytics;

/**
 * Stand-in for Firebase Crashlytics (not served here; a crash reporting service): keeps the
 * collection switch and reports nothing.
 */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private boolean collectionEnabled;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        // Kept in memory only, unlike Crashlytics, which persists the setting across app launches.
        this.collectionEnabled = enabled;
    }
}
