package com.dralemex.fuzhi;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;

/**
 * This is quite simple - we just configure, enable and provide the Google Analytics tracker as well
 * as the Fabric wrapper of Crashlytics
 */
public class MainApplication extends Application {

    // The Google Analytics tracker (see method getTracker)
    private com.google.android.gms.analytics.k tracker;

    // Called when the app process is created - good place to initialize some global objects like Fabric
    @Override
    public void onCreate() {
        super.onCreate();

        // Set up Fabric with Crashlytics
        a.a.a.a.d.a(MainApplication.this, new Crashlytics.Builder()
                .a(new com.crashlytics.android.core.CrashlyticsCore.Builder().a(false).a())
                .a());
    }

    /**
     * Recuperate the tracker if it already exists, create a new one otherwise
     * @return The tracker to do the Google Analytics calls
     */
    synchronized public com.google.android.gms.analytics.k getTracker() {
        // Created lazily and only once; the method is synchronized so concurrent callers get the
        // same instance.
        if (tracker == null) {
            tracker = com.google.android.gms.analytics.h.a(this).a("UA-XXXXXXXX-X");
            tracker.a(true);
        }
        return tracker;
    }
}
