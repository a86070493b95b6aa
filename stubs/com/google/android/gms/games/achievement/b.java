// Stand-in for the Play Games services client: the achievement entry point.
package com.google.android.gms.games.achievement;

import com.google.android.gms.common.api.e;

public interface b {
	void a(e client, String achievementId);
}
