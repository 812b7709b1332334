/*
 * Loads the tip products from the in-app billing service off the main thread and fills the donate
 * activity's item container with one clickable row per product. onPreExecute clears the container
 * and shows a progress dialog. doInBackground runs loadProducts, and onPostExecute passes its
 * status to showProducts, which closes the dialog. The products field carries the list from the
 * background step to the display step.
 */
package com.dralemex.fuzhi;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class DonateTask extends AsyncTask {
	/**
	 * Raw JSON detail strings from a successful query. It stays null when the query throws or
	 * returns a nonzero code.
	 */
	private ArrayList<String> products;
	private ProgressDialog progressDialog;
	final DonateActivity activity;

	DonateTask(DonateActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadProducts();
	}

	@Override
	protected void onPostExecute(Object result) {
		showProducts((Integer) result);
	}

	@Override
	protected void onPreExecute() {
		activity.itemContainer.removeAllViews();

		progressDialog = new ProgressDialog(activity);
		progressDialog.setIndeterminate(true);
		// The dialog can't be cancelled, so it stays up until showProducts dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.setMessage(activity.getString(R.string.donate_loading));
		progressDialog.show();
	}

	/**
	 * Returns 1 only on a RemoteException and 0 otherwise. A nonzero billing RESPONSE_CODE still
	 * returns 0 but leaves products null, which showProducts treats as the empty case.
	 */
	protected Integer loadProducts(String... params) {
		ArrayList<String> skuList = new ArrayList<>();
		skuList.add("uc_tip1");
		skuList.add("uc_tip2");
		skuList.add("uc_tip3");
		Bundle query = new Bundle();
		query.putStringArrayList("ITEM_ID_LIST", skuList);
		Bundle skuDetails;
		try {
			// Ask the billing service (API version 3) for the details of the tip products
			skuDetails = activity.billingService.getSkuDetails(3, activity.getPackageName(), "inapp", query);
			int response = skuDetails.getInt("RESPONSE_CODE");
			if (response == 0) {
				products = skuDetails.getStringArrayList("DETAILS_LIST");
			}
		} catch (RemoteException e) {
			Log.d("universal_copy", "Error while loading donation items", e);
			return 1;
		}
		return 0;
	}

	protected void showProducts(Integer response) {
		// Taken when loading failed or nothing came back, for example status 0 with products null
		// after a nonzero billing code.
		if (response > 0 || products == null || products.size() <= 0) {
			TextView text = new TextView(activity);
			text.setGravity(Gravity.CENTER);
			text.setHeight(AppUtils.dpToPx(activity, 50));
			text.setText(R.string.donation_nothing_found);
			activity.itemContainer.addView(text);
			if (!activity.isFinishing() && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			Toast.makeText(activity, R.string.donate_error, Toast.LENGTH_SHORT).show();
		} else {
			LayoutInflater inflater = activity.getLayoutInflater();
			for (String productStr : products) {
				try {
					JSONObject productJson = new JSONObject(productStr);
					String id = productJson.getString("productId");
					// The title is shown with a fixed suffix removed, and the productId is kept
					// for the purchase click.
					String description = productJson.getString("title").replace(" (Universal Copy)", "");
					String price = productJson.getString("price");
					View inappView = inflater.inflate(R.layout.inapp_item, null);
					((TextView) inappView.findViewById(R.id.description)).setText(description);
					((TextView) inappView.findViewById(R.id.price)).setText(price);
					inappView.setOnClickListener(new PurchaseClickListener(this, id));
					activity.itemContainer.addView(inappView);
				} catch (JSONException e) {
					Log.d("universal_copy", "Error loading in app purchase products", e);
				}
			}

			if (!activity.isFinishing() && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}
}
