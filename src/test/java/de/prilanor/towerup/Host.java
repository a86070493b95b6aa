package de.prilanor.towerup;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.store.billing.service.BillingServiceStub;

import java.io.IOException;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for MainActivity, as the phone and GLSurfaceView would: the surface's
 * callbacks at 720x1280 (or the given size), a frame every 16 ms, taps in the game's virtual
 * units, keys, and the music's media info.
 */
public class Host {
	public final MainActivity activity;
	final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);

	public Host() {
		this(720, 1280);
	}

	Host(int width, int height) {
		// The phone decodes the music; Robolectric's player is told of it, an asset known by its
		// offset in the package. Its looping doubles the events of each loop, so the music is
		// given a length that no run reaches.
		DataSource.setFileDescriptorTransform((descriptor, offset) -> "asset@" + offset);
		try (AssetFileDescriptor music = RuntimeEnvironment.getApplication().getAssets().openFd("snd/music.wav")) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music.getFileDescriptor(), music.getStartOffset(), music.getLength()),
					new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE, 0));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		activity = controller.setup().get();
		activity.onSurfaceCreated(null, null);
		activity.onSurfaceChanged(null, width, height);
	}

	final void frames(int count) {
		for (int i = 0; i < count; i++) {
			activity.onDrawFrame(null);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	final void seconds(float seconds) {
		frames((int)(seconds * 1000 / 16));
	}

	/**
	 * Touches down and up at x, y; the game sees it in the next frame.
	 */
	final void tap(float x, float y) {
		long now = SystemClock.uptimeMillis();
		x *= activity.displayScale;
		y *= activity.displayScale;
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Lets the next start bind the billing stand-in, as the store app would, with the five coin
	 * packs.
	 */
	static BillingServiceStub bindBilling() {
		Application app = RuntimeEnvironment.getApplication();
		BillingServiceStub billing = new BillingServiceStub(app);
		billing.addProduct("coins1000", "Bag (Tower Stacking)", "0,99 €");
		billing.addProduct("coins3000", "Sack", "1,99 €");
		billing.addProduct("coins6000", "Chest (Tower Stacking)", "2,99 €");
		billing.addProduct("coins10000", "Vault (Tower Stacking)", "4,99 €");
		billing.addProduct("coins50000", "Bank (Tower Stacking)", "9,99 €");
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = "com.android.vending";
		info.serviceInfo.name = "Billing";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Billing"), billing);
		return billing;
	}

	final void key(int code) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}
}
