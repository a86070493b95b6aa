package de.prilanor.towerup;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.store.billing.service.BillingServiceStub;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for MainActivity, as the phone and GLSurfaceView would: the surface's
 * callbacks at 720x1280, a frame every 16 ms, taps in the game's 1080x1920 units, keys.
 */
public class Host {
	public final MainActivity activity;

	public Host() {
		this(Robolectric.buildActivity(MainActivity.class).setup().get());
	}

	Host(MainActivity activity) {
		this.activity = activity;
		activity.onSurfaceCreated(null, null);
		activity.onSurfaceChanged(null, 720, 1280);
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
		x *= activity.scale;
		y *= activity.scale;
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Lets the next start bind the billing stand-in, as the store app would.
	 */
	static BillingServiceStub bindBilling() {
		Application app = RuntimeEnvironment.getApplication();
		BillingServiceStub billing = new BillingServiceStub(app);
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
