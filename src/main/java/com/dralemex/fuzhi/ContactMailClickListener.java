/*
 * Opens a chooser for writing a support email when a view is clicked, with a fixed recipient and a
 * subject taken from string resources. If no handler is found, a toast is shown and the exception
 * is reported instead of being thrown.
 */
package com.dralemex.fuzhi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

class ContactMailClickListener implements View.OnClickListener {
	final FAQActivity activity;

	ContactMailClickListener(FAQActivity owner) {
		activity = owner;
	}

	@Override
	public void onClick(View v) {
		Context context = v.getContext();
		// ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email addresses.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@mail.example", null));
		Resources res = activity.getResources();
		intent.putExtra(Intent.EXTRA_SUBJECT, res.getString(R.string.contact_mail_subject));
		try {
			activity.startActivity(Intent.createChooser(intent, res.getString(R.string.contact_title)));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, res.getString(R.string.error_no_package_found), Toast.LENGTH_SHORT).show();
			Crashlytics.logException(e);
		}
	}
}
