package com.dralemex.fuzhi;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;

/**
 * This is quite simple - we just configure, enable and provide the Google Analytics tracker as well
 * as the Fabric wrapper of Crashlytics
 */
public class MainApplication extends Application {

    // The Google Analytics tracker (see method getTracker)
    private Tracker tracker;

    // Called when the app process is created - good place to initialize some global objects like Fabric
    @Override
    public void onCreate() {
        super.onCreate();

        // Set up Fabric with Crashlytics
        Fabric.with(this, new Crashlytics.Builder()
                .core(new CrashlyticsCore.Builder().disabled(false).build())
                .build());
    }

    /**
     * Recuperate the tracker if it already exists, create a new one otherwise
     * @return The tracker to do the Google Analytics calls
     */
    synchronized public Tracker getTracker() {
        // Created lazily and only once; the method is synchronized so concurrent callers get the
        // same instance.
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker("UA-XXXXXXXX-X");
            tracker.enableExceptionReporting(true);
        }
        return tracker;
    }
}
