/*
 * Ticks the game clock on game.handler once per second. Unless the game is paused, it lowers
 * game.time by one and shows it. At zero it removes the pending countdown and game loop posts,
 * shows the time-up message and sound, and hands over to game.gameOver after three seconds.
 */
package com.renriza.SpeedyCar;

import android.view.View;
import android.widget.TextView;

final class CountdownTimer implements Runnable {

    private Main game;
    
    CountdownTimer(Main game) {
        this.game = game;
    }
    
    @Override
    public final void run() {
        if (!game.paused) {
            game.time--;
            ((TextView) game.findViewById(R.id.txt_time)).setText(String.valueOf(game.time));
            if (game.time == 0) {
                game.handler.removeCallbacks(game.countdown);
                game.handler.removeCallbacks(game.gameLoop);
                game.findViewById(R.id.btn_play).setVisibility(View.GONE);
                ((TextView) game.findViewById(R.id.mess)).setText(R.string.time);
                game.findViewById(R.id.mess).setVisibility(View.VISIBLE);
                if (!game.prefs.getBoolean("mute", false) && game.soundsLoaded) {
                    game.soundPool.play(game.soundTimeUp, 1, 1, 0, 0, 1);
                }
                game.handler.postDelayed(game.gameOver, 3000);
                return;
            }
        }
        // This is reached while paused too, so the clock keeps polling each second without using
        // up time.
        game.handler.postDelayed(game.countdown, 1000);
    }
    
}
