/*
 * Checks the coin shop against the billing service that Host.bindBilling registers with five packs
 * before each test. start builds a Host and runs 30 frames. buy taps the shop at 920,1000, clicks
 * a pack in the latest dialog and returns the purchase intent the activity started. Credits come
 * only when billing.paid is set and are written to progress.xml. An unanswered paid purchase is
 * credited once on the next start.
 */
package de.prilanor.towerup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.store.billing.service.BillingServiceStub;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	private BillingServiceStub billing;

	@Before
	public void bindBilling() {
		billing = Host.bindBilling();
	}

	private static Host start() {
		Host host = new Host();
		host.frames(30);
		return host;
	}

	/**
	 * Picks a pack in the shop and returns the purchase screen the game started.
	 */
	private static ShadowActivity.IntentForResult buy(Host host, int pack) {
		host.tap(920, 1000);
		host.frames(1);
		ShadowAlertDialog shop = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		shop.clickOnItem(pack);
		return shadowOf(host.activity).getNextStartedActivityForResult();
	}

	@Test
	public void shopListsPacksAndCreditsOnlyPaidPurchases() throws Exception {
		Host host = start();
		ShadowActivity screen = shadowOf(host.activity);
		ShadowActivity.IntentForResult purchase = buy(host, 1);
		// Labels drop the " (Tower Stacking)" suffix from product titles and join title and price
		// with two spaces, so "Bag (Tower Stacking)" at 0,99 € becomes "Bag  0,99 €".
		assertArrayEquals(new CharSequence[] { "Bag  0,99 €", "Sack  1,99 €", "Chest  2,99 €", "Vault  4,99 €", "Bank  9,99 €" },
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
		// RESULT_OK alone credits nothing while the purchase is not paid.
		screen.receiveResult(purchase.intent, Activity.RESULT_OK, new Intent());
		assertEquals(0, host.activity.credits);
		billing.paid = true;
		// Pack 1 is coins3000, so a paid purchase adds 3000.
		screen.receiveResult(buy(host, 1).intent, Activity.RESULT_OK, new Intent());
		assertEquals(3000, host.activity.credits);
		// Credits are saved at once: progress.xml already holds the new total.
		String progress = new String(Files.readAllBytes(new File(host.activity.getFilesDir(), "progress.xml").toPath()));
		assertTrue(progress, progress.contains("credits=\"3000\""));
	}

	@Test
	public void paidPurchaseWithoutResultIsRestoredOnceAtNextStart() {
		billing.paid = true;
		Host host = start();
		// No result is delivered for this purchase, so nothing is credited in this run.
		buy(host, 0);
		assertEquals(0, host.activity.credits);
		// A fresh start credits pack 0's 1000 once; the start after it still shows 1000, not 2000.
		assertEquals(1000, start().activity.credits);
		assertEquals(1000, start().activity.credits);
	}
}
