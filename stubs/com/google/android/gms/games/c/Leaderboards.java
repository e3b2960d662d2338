// Stand-in for Google Play services: the leaderboards, keeping the player's best on each in memory.
package com.google.android.gms.games.c;

import com.google.android.gms.common.api.ApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.o;
import java.util.HashMap;
import java.util.Map;

public final class Leaderboards {
    private final Map<String, Long> best = new HashMap<>();

    /** Submits a score. */
    public void a(ApiClient client, String leaderboardId, long score) {
        // The client is ignored here; the real API requires it to be connected.
        best.merge(leaderboardId, score, Math::max);
    }

    /** Answers the player's score, or none. */
    public void load(ApiClient client, String leaderboardId, o callback) {
        Long score = best.get(leaderboardId);
        callback.a(new g(new Status(0), score == null ? null : new Score(score)));
    }
}
