/*
 * Queries the store for the five coin packs once the billing service connects, and copies each
 * pack's title and price into the activity's paired label fields. The service handle is kept on
 * the activity until onServiceDisconnected clears it. Any failure in the query or the JSON parsing
 * is swallowed, which leaves the labels as they were.
 */
package de.prilanor.towerup;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.store.billing.service.BillingServiceStub;

import java.util.ArrayList;

import org.json.JSONObject;

final class BillingServiceConnection implements ServiceConnection
{
	private StartupTask startup;

	BillingServiceConnection(StartupTask startup)
	{
		this.startup = startup;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
	{
		// Stored before the query runs, so the handle stays on the activity even if the query
		// below throws.
		startup.activity.billingService = BillingServiceStub.asInterface(ibinder);

		try
		{
			ArrayList<String> skus = new ArrayList<String>();
			
			skus.add(startup.activity.sku1000Coins);
			skus.add(startup.activity.sku3000Coins);
			skus.add(startup.activity.sku6000Coins);
			skus.add(startup.activity.sku10000Coins);
			skus.add(startup.activity.sku50000Coins);
			
			Bundle singleQuery = new Bundle();
			singleQuery.putStringArrayList("ITEM_ID_LIST", skus);
			
			// Asks with API version 3, this app's own package and the "inapp" item type. The reply
			// carries RESPONSE_CODE and, when that is 0, DETAILS_LIST.
			Bundle results = startup.activity.billingService.getSkuDetails(3, startup.activity.getPackageName(), "inapp", singleQuery);
			int responseCode = results.getInt("RESPONSE_CODE");
			
			if(responseCode == 0)
			{
				ArrayList<String> products = results.getStringArrayList("DETAILS_LIST");
				
				for(String productData : products)
				{
					JSONObject productJson = new JSONObject(productData);
					String productId = productJson.getString("productId");
					String price = productJson.getString("price");
					// Removes each parenthesised part and the spaces before it, so "1000 Coins (My
					// Game)" becomes "1000 Coins".
					String itemTitle = productJson.getString("title").replaceAll(" *\\(.*?\\)", "");
							
					// Products are matched to label slots by SKU. An ID that matches none of the
					// five is ignored, and a SKU missing from the reply keeps its previous labels.
					if(productId.equals(startup.activity.sku1000Coins))
					{
						startup.activity.coinsLabel1 = itemTitle;
						startup.activity.buyLabel1 = price;
					}
					else
					if(productId.equals(startup.activity.sku3000Coins))
					{
						startup.activity.coinsLabel2 = itemTitle;
						startup.activity.buyLabel2 = price;
					}
					else
					if(productId.equals(startup.activity.sku6000Coins))
					{
						startup.activity.coinsLabel3 = itemTitle;
						startup.activity.buyLabel3 = price;
					}
					else
					if(productId.equals(startup.activity.sku10000Coins))
					{
						startup.activity.coinsLabel4 = itemTitle;
						startup.activity.buyLabel4 = price;
					}
					else
					if(productId.equals(startup.activity.sku50000Coins))
					{
						startup.activity.coinsLabel5 = itemTitle;
						startup.activity.buyLabel5 = price;
					}
				}
			}
		} catch(Exception ex){}
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname)
	{
		// Cleared so the activity no longer holds a handle to a service that has gone away.
		startup.activity.billingService = null;
	}
}
