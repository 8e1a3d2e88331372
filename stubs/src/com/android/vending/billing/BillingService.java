// Stand-in for the Play Store's billing service: answers unpaid (billing supported, SKU details, no purchases, every buy request refused).
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingService extends Service {
	static final ArrayList<String> skus = new ArrayList<>(), purchases = new ArrayList<>();

	/** Only a test calls this: records a purchase that getPurchases then returns. */
	public static void recordPurchase(String productId, long purchaseTime) throws JSONException {
		skus.add(productId);
		purchases.add(new JSONObject().put("orderId", "order." + purchases.size()).put("productId", productId)
				.put("purchaseTime", purchaseTime).put("purchaseToken", "token." + purchases.size()).toString());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new IInAppBillingService.Stub() {
			public int isBillingSupported(int apiVersion, String packageName, String type) {
				return 0;
			}

			public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
				ArrayList<String> details = new ArrayList<>();
				try {
					// Each SKU gets one fixed price and its id as title and description, unlike
					// the Play Store, which returns the details set for the app.
					for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
						details.add(new JSONObject().put("productId", sku).put("type", type).put("price", "$0.99")
								.put("price_amount_micros", "990000").put("price_currency_code", "USD")
								.put("title", sku).put("description", sku).toString());
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
				Bundle b = new Bundle();
				b.putInt("RESPONSE_CODE", 0);
				b.putStringArrayList("DETAILS_LIST", details);
				return b;
			}

			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
				Bundle b = new Bundle();
				// No BUY_INTENT is returned, unlike the Play Store, which gives a PendingIntent
				// that starts the purchase flow.
				b.putInt("RESPONSE_CODE", 3);
				return b;
			}

			public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
				Bundle b = new Bundle();
				b.putInt("RESPONSE_CODE", 0);
				b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(skus));
				b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(purchases));
				ArrayList<String> signatures = new ArrayList<>();
				for (String p : purchases)
					signatures.add("");
				b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
				return b;
			}
		};
	}
}
