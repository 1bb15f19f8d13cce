/*
 * Sets up process-wide services when the app starts: vector drawables from resources for
 * AppCompat, Crashlytics collection, Firebase, and then Realm with a default configuration for a
 * database file named "database.realm" at schema version 1.
 */
package com.syrano.pictureconnect;

import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        //noinspection deprecation
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        FirebaseApp.initializeApp(this);
        Realm.init(getApplicationContext());
        // Realm.init must come before this call; with deleteRealmIfMigrationNeeded, a schema
        // change wipes the stored data instead of migrating it.
        Realm.setDefaultConfiguration(
                new RealmConfiguration.Builder()
                        .name("database.realm")
                        .schemaVersion(1)
                        .deleteRealmIfMigrationNeeded()
                        .build()
        );
    }

}
