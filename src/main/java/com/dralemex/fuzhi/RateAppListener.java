/*
 * Preference click handler that opens this app's own store listing, built from the runtime package
 * name; if no app can open it, a toast is shown and the exception goes to Crashlytics.
 */
package com.dralemex.fuzhi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

/**
 * Listener for "Rate app" preference
 */
class RateAppListener implements Preference.OnPreferenceClickListener {

    final SettingsFragment fragment;

    RateAppListener(SettingsFragment settingsFragment) {
        fragment = settingsFragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        final Context context = preference.getContext();
        final Intent intent = new Intent(Intent.ACTION_VIEW);

        // Using getPackageName keeps the link pointing at whatever package this build is installed
        // as.
        intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));

        try {
            fragment.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, fragment.getResources().
                            getString(R.string.error_no_package_found),
                    Toast.LENGTH_SHORT).show();
            Crashlytics.logException(ex);
        }

        // Returning true marks the click as handled.
        return true;
    }

}
