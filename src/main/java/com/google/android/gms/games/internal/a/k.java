/*
 * Result for j operations that holds the given Status. Its a method does nothing, c returns null,
 * and d builds a new f around DataHolder.b(14) on every call.
 */
package com.google.android.gms.games.internal.a;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.games.c.o;

final class k implements o {
    private Status a;
    
    k(j operation, Status status) {
        this.a = status;
    }

	@Override
	public final void a() {
		
	}

	@Override
	public final Status b() {
		return a;
	}

	@Override
	public final com.google.android.gms.games.c.a c() {
		return null;
	}

	@Override
	public final com.google.android.gms.games.c.f d() {
		return new com.google.android.gms.games.c.f(DataHolder.b( 14 ));
	}
}
