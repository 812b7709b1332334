/*
 * Opens DonateActivity from the settings fragment when the donate preference is clicked. It
 * returns true so the click counts as handled.
 */
package com.dralemex.fuzhi;

import android.content.Intent;
import android.preference.Preference;

class DonateClickListener implements Preference.OnPreferenceClickListener {
	final SettingsFragment fragment;

	DonateClickListener(SettingsFragment owner) {
		fragment = owner;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		Intent donateIntent = new Intent(fragment.getActivity(), DonateActivity.class);
		fragment.startActivity(donateIntent);
		return true;
	}
}
