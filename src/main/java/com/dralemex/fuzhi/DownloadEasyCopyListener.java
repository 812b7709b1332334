/*
 * Preference click handler that logs an analytics event and opens a store listing through a
 * market: URI; if no app can open it, a toast is shown and the exception goes to Crashlytics.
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
 * Listener for EasyCopy download preference
 */
class DownloadEasyCopyListener implements Preference.OnPreferenceClickListener {

  final SettingsFragment fragment;

  DownloadEasyCopyListener(SettingsFragment settingsFragment) {
    fragment = settingsFragment;
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
        final Context context = preference.getContext();
    final Intent intent = new Intent(Intent.ACTION_VIEW);

    // The URI carries a store package id and a referrer query parameter.
    intent.setData(Uri.parse("market://details?id=com.camel.corp.copytools&referrer=utm_source%3Duniversal_copy"));

    try {
      // The event is sent before the launch, so it is counted even when no app can handle the
      // intent.
      AppUtils.trackEvent(fragment.getActivity().getApplication(), "MISC",
          "DOWNLOAD_EASY_COPY");
            fragment.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // Reached when no installed app handles market: URIs.
            Toast.makeText(context, fragment.getResources().
                            getString(R.string.error_no_package_found),
                    Toast.LENGTH_SHORT).show();
            Crashlytics.logException(ex);
        }

    // Returning true marks the click as handled.
    return true;
    }
}
