/*
 * Passes an achievement id to the client by wrapping it in a b operation, which later hands the id
 * to the service.
 */
package com.google.android.gms.games.internal.a;

public final class a implements com.google.android.gms.games.achievement.b {
	@Override
	public final void a(com.google.android.gms.common.api.e googleApiClient, String achievementId) {
		googleApiClient.b(new b(this, achievementId, googleApiClient, achievementId));
	}
}
