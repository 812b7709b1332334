/*
 * Starts the billing purchase flow for one product row built by DonateTask. It requests a buy
 * intent for the stored product id with an empty developer payload and launches its PendingIntent.
 * The result returns to the donate activity under request code 1001.
 */
package com.dralemex.fuzhi;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

class PurchaseClickListener implements View.OnClickListener {
	final DonateTask task;
	final String productId;

	PurchaseClickListener(DonateTask task, String productId) {
		this.task = task;
		this.productId = productId;
	}

	@Override
	public void onClick(View v) {
		try {
			Bundle buyIntentBundle = task.activity.billingService.getBuyIntent(3, task.activity.getPackageName(), productId, "inapp", "");
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			task.activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			Crashlytics.logException(e);
			Toast.makeText(task.activity, R.string.donate_error, Toast.LENGTH_SHORT).show();
		}
	}
}
