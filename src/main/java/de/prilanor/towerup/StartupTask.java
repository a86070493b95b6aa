/*
 * Runs the startup work. It builds the ad request and the interstitial, and binds the billing
 * service when the store is EMARKET_ANDROID and default links are off. On a first start with a
 * network connection it also marks the start in a private file, launches the news fetch and shows
 * the sign-in screen. The callbacks it creates reach the activity through this task's activity
 * field, and failures in the network and file steps are swallowed.
 */
package de.prilanor.towerup;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.game.render.GameActivity;

import com.google.android.gms.ads.e_2;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

final class StartupTask implements Runnable
{

	/**
	 * Package-visible, so the callbacks created here can reach the activity through this task.
	 */
	final MainActivity activity;

	StartupTask(MainActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		GameActivity context = GameActivity.instance;
		
		activity.adRequest = new e_2().a();

		// Prepare the interstitial view
		activity.interstitialAd = new com.google.android.gms.ads.i(context);
		activity.interstitialAd.a(activity.adUnitId);
		activity.interstitialAd.a(new AdEventListener(this));
		
		if(activity.store == Store.EMARKET_ANDROID && !activity.useDefaultLinks)
		{
			activity.billingConnection = new BillingServiceConnection(this);
			Intent billingIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
			
			// Setting the package makes the intent explicit, so only that package's billing
			// service can match.
			billingIntent.setPackage("com.android.vending"); 
			List<ResolveInfo> serviceResults = activity.getPackageManager().queryIntentServices(billingIntent, 0);
			
			// billingConnection is kept only when a service matched and bindService was called;
			// otherwise it is reset to null.
			if(serviceResults == null)
				activity.billingConnection = null;
			else
				if (!serviceResults.isEmpty())
					activity.bindService(billingIntent, activity.billingConnection, Context.BIND_AUTO_CREATE);
				else
					activity.billingConnection = null;
		}
		
		try
		{
			ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			NetworkInfo wifiNetwork = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobileNetwork = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			
			// A missing network type counts as not connected.
			boolean isWifi = wifiNetwork == null ? false : wifiNetwork.isConnected();
			boolean isMobile = mobileNetwork == null ? false : mobileNetwork.isConnected();

			// Offline starts skip this block, so the marker is written and the sign-in screen
			// shown only once a connection exists.
			if(isWifi || isMobile)
			{
			    // Stays 0 if the marker file is missing or unreadable, and read returns -1 on an
			    // empty file; both count as a first start.
			    int newstart = 0;
			    try
			    {
			    	FileInputStream input = activity.openFileInput("firstStart");
			        newstart = input.read();
			        input.close();
			    }
			    catch(Exception e) {}

			    // Only on the first start after installing
			    if(newstart != 1)
			    {
			    	activity.firstStart = true;

			    	try
			    	{
			    		// The marker is written before the news thread starts. If writing fails, the
			    		// fetch is skipped but the sign-in screen still opens.
			    		FileOutputStream output = activity.openFileOutput("firstStart", Context.MODE_PRIVATE);
			    		output.write(1);
			    		output.close();
			    		
			    		new Thread(new NewsFetcher(this)).start();
			    	}
			    	catch(Exception e) {}

			    	// Runs whether or not the marker was written, so a failing write brings the
			    	// sign-in screen back on every online start.
			    	activity.showSignInScreen();
		        }
			}
		}
		catch(Exception e) {}
	}
}
