// Stand-in for the in-app billing service: an in-process catalogue where nothing is bought unless
// a test sets paid.
package com.store.billing.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class BillingServiceStub extends Binder implements BillingService {
	private final Context context;
	// Sku -> {title, price}.
	private final Map<String, String[]> products = new LinkedHashMap<>();
	// Purchase token -> sku.
	private final Map<String, String> owned = new LinkedHashMap<>();
	private int tokens;
	public boolean paid;

	public BillingServiceStub(Context context) {
		this.context = context;
	}

	public static BillingService asInterface(IBinder binder) {
		return binder instanceof BillingService ? (BillingService) binder : null;
	}

	public final synchronized void addProduct(String sku, String title, String price) {
		products.put(sku, new String[] { title, price });
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
		ArrayList<String> details = new ArrayList<>();
		ArrayList<String> requested = skus == null ? null : skus.getStringArrayList("ITEM_ID_LIST");
		if(requested != null) {
			for(String sku : requested) {
				String[] product = products.get(sku);
				if(product != null) {
					details.add(new JSONObject(Map.of("productId", sku, "title", product[0], "price", product[1])).toString());
				}
			}
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle answer = new Bundle();
		if(!products.containsKey(sku)) {
			answer.putInt("RESPONSE_CODE", 4);
			return answer;
		}
		Intent intent = new Intent("com.store.billing.BUY");
		intent.putExtra("sku", sku);
		// Without UPDATE_CURRENT an earlier PendingIntent would be handed back with its old sku.
		PendingIntent buy = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		// A purchase is recorded as soon as the buy intent is asked for, before any intent is
		// started, and only while paid is set.
		if(paid) {
			owned.put("token." + (++tokens), sku);
		}
		answer.putInt("RESPONSE_CODE", 0);
		answer.putParcelable("BUY_INTENT", buy);
		return answer;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<>();
		ArrayList<String> data = new ArrayList<>();
		ArrayList<String> signatures = new ArrayList<>();
		for(Map.Entry<String, String> purchase : owned.entrySet()) {
			skus.add(purchase.getValue());
			data.add(new JSONObject(Map.of("productId", purchase.getValue(), "purchaseToken", purchase.getKey(), "purchaseState", 0)).toString());
			// Each signature is empty, unlike the service, which signs each purchase's data.
			signatures.add("");
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) != null ? 0 : 8;
	}
}
