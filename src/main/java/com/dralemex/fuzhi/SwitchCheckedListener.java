/*
 * Connects the switch widget to its preference. The change listener is asked first; a refused
 * change flips the widget back, and an accepted one is stored in the preference.
 */
package com.dralemex.fuzhi;

import android.widget.CompoundButton;

class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {
	private final MaterialSwitchPreference preference;

	SwitchCheckedListener(MaterialSwitchPreference pref) {
		preference = pref;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (!preference.callChangeListener(isChecked)) {
			buttonView.setChecked(!isChecked);
		} else {
			preference.setChecked(isChecked);
		}
	}
}
