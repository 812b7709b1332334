package com.dralemex.fuzhi;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.crashlytics.android.Crashlytics;

import org.json.JSONException;
import org.json.JSONObject;

public class DonateActivity extends AppCompatActivity {

	IInAppBillingService billingService;
	LinearLayout itemContainer;
	private ServiceConnection serviceConnection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.donate_activity);

		// Activating the toolbar
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.donate_title);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		itemContainer = (LinearLayout) findViewById(R.id.item_container);

		// Start the connection to Google Play
		serviceConnection = new DonateServiceConnection(this);

		Intent billingServiceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Pinning the package makes the intent explicit; Android 5.0 and later refuse to bind
		// implicit service intents.
		billingServiceIntent.setPackage("com.android.vending");
		bindService(billingServiceIntent, serviceConnection, BIND_AUTO_CREATE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The binding is released even when the service never connected or has disconnected.
		if (serviceConnection != null) {
			unbindService(serviceConnection);
		}
	}

	/**
	 * Load products through an AsyncTask
	 */
	final void loadProducts() {
		new DonateTask(this).execute();
	}

	/**
	 * Check the status of the purchases and show a message in case of success
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results for request code 1001 are handled; any other request code is ignored, and
		// so is a result without data (the purchase was cancelled).
		if (requestCode == 1001 && data != null) {
			// If the RESPONSE_CODE extra is missing it defaults to 0, which the next check treats
			// as success.
			int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

			// Both the activity result and a billing response code of 0 are required before the
			// purchase counts.
			if (resultCode == RESULT_OK && responseCode == 0) {
				try {
					JSONObject jo = new JSONObject(purchaseData);
					String sku = jo.getString("productId");
					// Tracking
					AppUtils.trackEventWithValue(getApplication(), "DONATE", "DONATE_TIP", sku);
					// Showing a message to say thank you!
					Toast.makeText(this, R.string.donate_thanks, Toast.LENGTH_LONG).show();
					finish();
				} catch (JSONException e) {
					// With unparsable purchase data no thanks is shown and the activity stays
					// open; the error goes to Crashlytics.
					Crashlytics.logException(e);
				}
			}
		}
	}
}
