/*
 * A SwitchPreference drawn with a SwitchCompat from its own widget layout; on each bind it copies
 * the on and off labels to the switch, hooks up a SwitchCheckedListener and sets the switch from
 * the stored preference value.
 */
package com.dralemex.fuzhi;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.SwitchPreference;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.View;

public class MaterialSwitchPreference extends SwitchPreference {

	public MaterialSwitchPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWidgetLayoutResource(R.layout.switch_widget);
	}

	// Public, so that SwitchCheckedListener can ask the change listener from the switch view.
	@Override
	public boolean callChangeListener(Object newValue) {
		return super.callChangeListener(newValue);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		// If the widget layout has no view with this id, binding stops after the default
		// SwitchPreference binding.
		SwitchCompat switchView = (SwitchCompat) view.findViewById(R.id.my_switch);
		if (switchView == null) {
			return;
		}
		switchView.setTextOn(getSwitchTextOn());
		switchView.setTextOff(getSwitchTextOff());
		// The listener is attached before setChecked, so restoring the stored value below fires it
		// whenever that changes the switch state.
		switchView.setOnCheckedChangeListener(new SwitchCheckedListener(this));
		SharedPreferences preferences = getSharedPreferences();
		// A key that was never stored shows the switch as on.
		switchView.setChecked(preferences.getBoolean(getKey(), true));
	}

}
