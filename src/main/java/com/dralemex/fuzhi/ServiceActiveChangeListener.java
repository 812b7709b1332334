/*
 * Decides whether a change to the service switch is accepted, and passes accepted changes to the
 * fragment's sendActivationBroadcast. Moving the switch from off to on while the stored
 * accessibility_active flag is false is refused, and a dialog points the user to the accessibility
 * settings instead.
 */
package com.dralemex.fuzhi;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

class ServiceActiveChangeListener implements Preference.OnPreferenceChangeListener {
	final SettingsFragment fragment;

	ServiceActiveChangeListener(SettingsFragment owner) {
		fragment = owner;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean result = true;

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(preference.getContext());
		boolean accessibilityActive = sharedPrefs.getBoolean("accessibility_active", false);
		boolean newState = (Boolean) newValue;

		MaterialSwitchPreference switchPref = (MaterialSwitchPreference) preference;
		// Widgets are refreshed before the decision, so this also runs when the change is refused.
		SwitchAppWidgetProvider.refreshWidgets(fragment.getActivity());

		if (accessibilityActive) {
			fragment.sendActivationBroadcast(newState);
		} else {
			// A value equal to the current state, such as true on an already checked switch, is
			// accepted and broadcast again.
			if (switchPref.isChecked() == newState) {
				fragment.sendActivationBroadcast(newState);
			} else {
				if (newState) {
					// Accessibility service is off: ask the user to enable it instead of switching on
					AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(), R.style.AlertDialogTheme)
							.setTitle(R.string.settings_popup_title)
							.setMessage(R.string.settings_popup_msg)
							.setPositiveButton(R.string.settings_popup_button, new PopupOkClickListener(this))
							.setCancelable(true);
					builder.create().show();
					result = false;
				} else {
					fragment.sendActivationBroadcast(newState);
				}
			}
		}
		return result;
	}
}
