/*
 * Sends a single GET request on its own thread, carrying the platform, package name and language.
 * It reads at most 256 bytes of the reply and discards them, and every failure is swallowed.
 */
package de.prilanor.towerup;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class NewsFetcher implements Runnable
{
	private StartupTask startup;

	NewsFetcher(StartupTask startup)
	{
		this.startup = startup;
	}

	@Override
	public final void run()
	{
		try
		{
			String packageName = this.getClass().getPackage().getName();
			String requestAddress = "http://www.news-server.example/client/news.php?platform=" + startup.activity.platform + "&game=" + packageName + "&language=" + startup.activity.language + "&clientNewsId=0";
			URL url = new URL(requestAddress);
			HttpURLConnection newsConnection = (HttpURLConnection)url.openConnection();
			
			try
			{
				BufferedInputStream latestNews = new BufferedInputStream(newsConnection.getInputStream());
				byte[] buffer = new byte[256];

				latestNews.read(buffer);
			}
			catch(Exception e) {}
			
			// Runs even when reading failed, because the inner catch swallows that error.
			newsConnection.disconnect();
		}
		catch(Exception e) {}
	}
}
