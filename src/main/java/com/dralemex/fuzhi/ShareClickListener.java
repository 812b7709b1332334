/*
 * Offers a chooser to share a plain-text message made of a string resource and a fixed link. The
 * click is always reported as handled, even when no app can take the share and only an error toast
 * and a Crashlytics report result.
 */
package com.dralemex.fuzhi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

class ShareClickListener implements Preference.OnPreferenceClickListener {
	private final SettingsFragment fragment;

	ShareClickListener(SettingsFragment owner) {
		fragment = owner;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		Context context = preference.getContext();
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, fragment.getResources().getString(R.string.share_text) + " - http://link.example/app");
		// The text/plain type lets any app that accepts plain text appear in the chooser.
		sendIntent.setType("text/plain");
		try {
			fragment.startActivity(Intent.createChooser(sendIntent, fragment.getResources().getString(R.string.share_title)));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, fragment.getResources().getString(R.string.error_no_package_found), Toast.LENGTH_SHORT).show();
			Crashlytics.logException(e);
		}
		return true;
	}
}
