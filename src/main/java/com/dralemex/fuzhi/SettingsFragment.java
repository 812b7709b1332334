/*
 * Hosts the settings screen. The preferences XML supplies the service switch and the linked status
 * entry, and onCreate appends an about category whose items each open another screen or action
 * through a small listener class. onResume re-syncs the switch with the stored service_active and
 * accessibility_active flags. sendActivationBroadcast is the one place that updates the status
 * summary and sends the enable or disable broadcast.
 */
package com.dralemex.fuzhi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

public class SettingsFragment extends PreferenceFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		// Requires the XML to define service_active, since findPreference returns null for a
		// missing key.
		Preference serviceActive = getPreferenceScreen().findPreference("service_active");
		serviceActive.setOnPreferenceChangeListener(new ServiceActiveChangeListener(this));

		PreferenceCategory aboutCategory = new PreferenceCategory(getActivity());
		aboutCategory.setTitle(R.string.pref_category_about_title);
		// The category is attached to the screen before items are added, because a group must be
		// in the hierarchy to attach children.
		getPreferenceScreen().addPreference(aboutCategory);

		Preference donate = new Preference(getActivity());
		donate.setTitle(R.string.donate_title);
		donate.setSummary(R.string.donate_desc);
		donate.setOnPreferenceClickListener(new DonateClickListener(this));
		aboutCategory.addPreference(donate);

		Preference shareApp = new Preference(getActivity());
		shareApp.setTitle(R.string.pref_share_title);
		shareApp.setSummary(R.string.pref_share_summary);
		shareApp.setOnPreferenceClickListener(new ShareClickListener(this));
		aboutCategory.addPreference(shareApp);

		Preference faq = new Preference(getActivity());
		faq.setTitle(R.string.faq_title);
		faq.setSummary(R.string.faq_description);
		faq.setOnPreferenceClickListener(new FaqClickListener(this));
		aboutCategory.addPreference(faq);

		Preference easyCopy = new Preference(getActivity());
		easyCopy.setTitle(R.string.download_easycopy_title);
		easyCopy.setSummary(R.string.download_easycopy_description);
		easyCopy.setOnPreferenceClickListener(new DownloadEasyCopyListener(this));
		aboutCategory.addPreference(easyCopy);

		Preference version = new Preference(getActivity());
		version.setTitle(R.string.pref_about_title);
		// The summary joins the about string and the installed versionName with a space. A failed
		// lookup leaves the entry without a summary.
		try {
			PackageInfo p = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			String v = getResources().getString(R.string.pref_about_summary) + " " + p.versionName;
			version.setSummary(v);
		} catch (PackageManager.NameNotFoundException e) {
		}
		version.setOnPreferenceClickListener(new RateAppListener(this));
		aboutCategory.addPreference(version);
	}

	@Override
	public void onResume() {
		super.onResume();
		MaterialSwitchPreference servicePreference = (MaterialSwitchPreference) getPreferenceScreen().findPreference("service_active");
		if (servicePreference != null) {
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(servicePreference.getContext());
			boolean serviceActive = sharedPrefs.getBoolean("service_active", false);
			boolean accessibilityActive = sharedPrefs.getBoolean("accessibility_active", false);

			// The switch is checked only when both flags are true. For example, service_active
			// true with accessibility_active false shows the switch off and broadcasts disable.
			servicePreference.setChecked(serviceActive && accessibilityActive);
			sendActivationBroadcast(serviceActive && accessibilityActive);
		}
	}

	/**
	 * Sets the linked_pref summary and sends an implicit broadcast whose action says whether the
	 * feature is now active. Called from onResume and from ServiceActiveChangeListener.
	 */
	final void sendActivationBroadcast(boolean active) {
		Preference linkedPreference = getPreferenceScreen().findPreference("linked_pref");
		if (!active) {
			linkedPreference.setSummary(R.string.pref_inactive_summary);

			Intent intent = new Intent("UNIVERSAL_COPY_DISABLE");
			linkedPreference.getContext().sendBroadcast(intent);
		} else {
			linkedPreference.setSummary(R.string.pref_active_summary);

			Intent intent = new Intent("UNIVERSAL_COPY_ACTIVATE");
			linkedPreference.getContext().sendBroadcast(intent);
		}
	}
}
