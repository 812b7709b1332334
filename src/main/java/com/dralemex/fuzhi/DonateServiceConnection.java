/*
 * Connects DonateActivity to the in-app billing service; the activity holds the binder interface
 * only while connected.
 */
package com.dralemex.fuzhi;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

class DonateServiceConnection implements ServiceConnection {

  final DonateActivity activity;

  DonateServiceConnection(DonateActivity donateActivity) {
    activity = donateActivity;
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    // Cleared on disconnect, so the activity's billingService can be null.
    activity.billingService = null;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    activity.billingService = IInAppBillingService.Stub.asInterface(service);
    // Products are loaded only once the binder is available.
    activity.loadProducts();
  }
}
