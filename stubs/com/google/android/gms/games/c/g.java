// Stand-in for Google Play services: the answer to a load of the player's score.
package com.google.android.gms.games.c;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.n;

public final class g implements n {
    private final Status status;
    private final Score score;

    g(Status status, Score score) {
        this.status = status;
        this.score = score;
    }

    public Status b() {
        return status;
    }

    public Score c() {
        return score;
    }
}
