/*
 * Handles the positive button of the dialog that ServiceActiveChangeListener shows when the
 * service is switched on while accessibility is off. It opens the system accessibility settings
 * through that listener's fragment and shows a toast plus a report if no handler exists.
 */
package com.dralemex.fuzhi;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

class PopupOkClickListener implements DialogInterface.OnClickListener {
	final ServiceActiveChangeListener owner;

	PopupOkClickListener(ServiceActiveChangeListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
		try {
			owner.fragment.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(owner.fragment.getActivity(), owner.fragment.getResources().getString(R.string.error_no_package_found), Toast.LENGTH_SHORT).show();
			Crashlytics.logException(e);
		}
		// The dialog closes whether or not the settings screen opened.
		dialog.dismiss();
	}
}
