// Stand-in for Google Play services: the games API.
package com.google.android.gms.games;

import com.google.android.gms.games.c.Leaderboards;

public final class c_2 {
    public static final Leaderboards d = new Leaderboards();
}
