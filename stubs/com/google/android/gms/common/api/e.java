// Stand-in for the Play Games services client: connects to the local games server stand-in and
// runs operations against it.
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.games.f;
import com.google.android.gms.games.internal.c_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Queues operations given to a until b connects, then passes its c_2 to each op's d; b(op) while
 * disconnected completes op with status 4.
 */
public final class e {
	private final Runnable onChange;
	private final c_2 service = new c_2();
	private final List<f> queue = new ArrayList<>();
	private volatile boolean connected;

	public e(Context context, Runnable onChange) {
		this.onChange = onChange;
	}

	public final void b() {
		List<f> pending;
		synchronized(queue) {
			connected = true;
			service.b();
			pending = new ArrayList<>(queue);
			queue.clear();
		}
		if(onChange != null) {
			onChange.run();
		}
		for(f op : pending) {
			op.d(service);
		}
	}

	public final void d() {
		connected = false;
		if(onChange != null) {
			onChange.run();
		}
	}

	public final boolean e() {
		return connected;
	}

	public final k a(f op) {
		synchronized(queue) {
			if(!connected) {
				queue.add(op);
				return op;
			}
		}
		op.d(service);
		return op;
	}

	public final k b(f op) {
		if(connected) {
			op.d(service);
		} else {
			op.e(op.c(new Status(4)));
		}
		return op;
	}

	public final c_2 c() {
		return service;
	}
}
