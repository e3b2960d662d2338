/*
 * Casts the result passed to a() to g. When that is non-null, b().f() is zero and c() is non-null,
 * it saves c().e(), cut to an int, as the high score if it beats the stored one.
 */
package com.renriza.SpeedyCar;

import com.google.android.gms.common.api.n;
import com.google.android.gms.common.api.o;
import com.google.android.gms.games.c.g;

final class ScoreResultCallback implements o {
	
	private Main game;
	
	ScoreResultCallback(Main game){
		this.game = game;
	}

    @Override
    public final void a(n result) {
        g lbr = (g) result;
        if (lbr!=null&& lbr.b().f()==0&&lbr.c()!=null) {
            if ((int) lbr.c().e() > game.prefs.getInt("score", 0)) {
                game.editor.putInt("score", (int) lbr.c().e());
                game.editor.commit();
            }
        }
    }
    
}
