/*
 * Operation that carries an id and two ints; on b it casts the service to c_2 and calls a with
 * itself, null, the id, maxResults and timeSpan.
 */
package com.google.android.gms.games.internal.a;

import android.os.RemoteException;

import com.google.android.gms.games.internal.c_2;

final class f extends h {
    private String a;
    private int b;
    private int c;
    
    f(e leaderboardsImpl, com.google.android.gms.common.api.e googleApiClient, String leaderboardId, int maxResults, int timeSpan) {
        // The byte 0 only selects h's package-visible constructor; its value is not used.
        super(googleApiClient, (byte) 0);
        this.a = leaderboardId;
        this.b = maxResults;
        this.c = timeSpan;
    }
    
    @Override
    protected final void b(com.google.android.gms.common.api.c service) throws RemoteException {
        ((c_2) service).a(this, null, this.a, this.b, this.c);
    }
}
