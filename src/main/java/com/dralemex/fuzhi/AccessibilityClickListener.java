/*
 * Opens the system accessibility settings screen when a view on the FAQ activity is clicked. If no
 * activity can handle that settings action, the user sees a short error toast and the exception is
 * reported to Crashlytics instead of crashing the app.
 */
package com.dralemex.fuzhi;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

class AccessibilityClickListener implements View.OnClickListener {
	final FAQActivity activity;

	AccessibilityClickListener(FAQActivity owner) {
		activity = owner;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, activity.getResources().getString(R.string.error_no_package_found), Toast.LENGTH_SHORT).show();
			Crashlytics.logException(e);
		}
	}
}
