package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's FirebaseApp (not served here, and it would talk to Google's servers):
 * initializeApp only makes the one app instance, so App can start.
 */
public class FirebaseApp {
    private static FirebaseApp instance;

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        // Always gives an instance, unlike Firebase, which gives null when its options are missing
        // from resources.
        if (instance == null)
            instance = new FirebaseApp();
        return instance;
    }
}
