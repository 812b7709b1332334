package com.android.vending.billing;

import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Play Store's billing service, the binder that binding to
 * com.android.vending hands over. It lists only the products that a test adds and never sells:
 * a buy request gets no BUY_INTENT and the response BILLING_UNAVAILABLE (3).
 */
public class StoreBillingService extends IInAppBillingService.Stub {
    private final Map<String, String> products = new LinkedHashMap<>();

    public void addProduct(String productId, String title, String price) throws JSONException {
        products.put(productId, new JSONObject().put("productId", productId).put("title", title)
                .put("price", price).toString());
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (products.containsKey(sku)) {
                details.add(products.get(sku));
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Log.i("StoreBillingService", "buy " + sku + " for " + packageName + ": not sold");
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 3);
        return result;
    }
}
