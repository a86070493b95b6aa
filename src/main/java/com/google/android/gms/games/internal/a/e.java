/*
 * Leaderboard entry points built over a client. One method returns c_2.a(client).c(). Two methods
 * wrap their arguments in an f or g operation, pass it to the client's a method and return its k
 * result. The score method instead calls the service directly, without an operation.
 */
package com.google.android.gms.games.internal.a;

import android.content.Intent;
import android.os.RemoteException;

import com.google.android.gms.games.c.m;
import com.google.android.gms.games.c_2;
import com.google.android.gms.games.internal.o;

public final class e implements m {
    
    @Override
    public final Intent a(com.google.android.gms.common.api.e googleApiClient) {
        return c_2.a(googleApiClient).c();
    }
    
    @Override
    public final com.google.android.gms.common.api.k a(com.google.android.gms.common.api.e googleApiClient, String leaderboardId, int timeSpan, int maxResults) {
        // Argument order changes here: f takes maxResults before timeSpan.
        return googleApiClient.a(new f(this, googleApiClient, leaderboardId, maxResults, timeSpan));
    }
    
    @Override
    public final com.google.android.gms.common.api.k a(com.google.android.gms.common.api.e googleApiClient, String leaderboardId, int timeSpan, int collection, int maxResults, boolean forceReload) {
        // g takes collection before timeSpan, then maxResults and forceReload.
        return googleApiClient.a(new g(this, googleApiClient, leaderboardId, collection, timeSpan, maxResults, forceReload));
    }
    
    @Override
    public final void a(com.google.android.gms.common.api.e googleApiClient, String leaderboardId, long score) {
        com.google.android.gms.games.internal.c_2 service = c_2.a(googleApiClient, false);
        // When no service comes back, the score is dropped without any error.
        if(service != null) {
            try {
                service.a(null, leaderboardId, score, null);
            } catch(RemoteException ex) {
                // A RemoteException is only logged, so the caller still returns normally.
                o.a("LeaderboardsImpl", "service died" );
            }
        }
    }
}
