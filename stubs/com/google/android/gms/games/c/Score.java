// Stand-in for Google Play services: a score on a leaderboard.
package com.google.android.gms.games.c;

public final class Score {
    private final long rawScore;

    Score(long rawScore) {
        this.rawScore = rawScore;
    }

    public long e() {
        return rawScore;
    }
}
