/*
 * Opens FAQActivity from the settings fragment when the FAQ preference is clicked. It returns true
 * so the preference treats the click as handled.
 */
package com.dralemex.fuzhi;

import android.content.Intent;
import android.preference.Preference;

class FaqClickListener implements Preference.OnPreferenceClickListener {
	final SettingsFragment fragment;

	FaqClickListener(SettingsFragment owner) {
		fragment = owner;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		Intent faqIntent = new Intent(fragment.getActivity(), FAQActivity.class);
		fragment.startActivity(faqIntent);
		return true;
	}
}
