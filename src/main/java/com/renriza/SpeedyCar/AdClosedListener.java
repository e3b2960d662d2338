/*
 * After the superclass's a() runs, calls a() on game.interstitial unless game.currentSection is
 * R.id.game.
 */
package com.renriza.SpeedyCar;

import com.google.android.gms.ads.a_2;

final class AdClosedListener extends a_2 {

    private Main game;
    
    AdClosedListener(Main game) {
        this.game = game;
    }
    
    @Override
    public void a() {
        super.a();
        if (game.currentSection != R.id.game) {
            game.interstitial.a();
        }
    }
    
}
