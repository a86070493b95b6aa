/*
 * Operation that carries an id, three ints and a flag; on b it casts the service to c_2 and calls
 * a with itself followed by all five values.
 */
package com.google.android.gms.games.internal.a;

import android.os.RemoteException;

import com.google.android.gms.games.internal.c_2;

final class g extends j {
    private String a;
    private int b;
    private int c;
    private int d;
    private boolean e;
    
    g(e leaderboardsImpl, com.google.android.gms.common.api.e googleApiClient, String leaderboardId, int collection, int timeSpan, int maxResults, boolean forceReload) {
        // The byte 0 only selects j's package-visible constructor.
        super(googleApiClient, (byte) 0);
        this.a = leaderboardId;
        this.b = collection;
        this.c = timeSpan;
        this.d = maxResults;
        this.e = forceReload;
    }
    
    /**
     * Values go to the service in constructor order: id, collection, timeSpan, maxResults,
     * forceReload.
     */
    @Override
    protected final void b(com.google.android.gms.common.api.c service) throws RemoteException {
        ((c_2) service).a(this, this.a, b, this.c, d, e);
    }
}
