// Stand-in for the Play Games services client: base of an operation run against the games
// service; it is also the pending result of that operation.
package com.google.android.gms.games;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.c;
import com.google.android.gms.common.api.k;
import com.google.android.gms.common.api.n;
import com.google.android.gms.common.api.o;

public abstract class f implements k {
	private n result;
	private o callback;

	public f(com.google.android.gms.common.api.e client) {
	}

	protected abstract void b(c service) throws RemoteException;

	public abstract n c(Status status);

	public final void d(c service) {
		try {
			b(service);
		} catch(RemoteException ex) {
			e(c(new Status(8)));
		}
	}

	public final void e(n result) {
		o target;
		synchronized(this) {
			this.result = result;
			target = callback;
		}
		if(target != null) {
			target.a(result);
		}
	}

	@Override
	public final void a(o callback) {
		n ready;
		synchronized(this) {
			this.callback = callback;
			ready = result;
		}
		if(ready != null) {
			callback.a(ready);
		}
	}
}
