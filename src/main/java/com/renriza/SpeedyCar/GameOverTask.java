/*
 * Ends a round: it switches to the result section, removes the pending game loop, game-over and
 * countdown posts, and calls game.timer.cancel(). The score is saved as the high score when it
 * beats the stored one, and both are shown. When the client's d() is true, the stored best and the
 * leaderboard_id string go to c_2.d.a. It then plays the result sound and calls game.finishGame().
 */
package com.renriza.SpeedyCar;

import android.widget.TextView;

import com.google.android.gms.games.c_2;

final class GameOverTask implements Runnable {

    private Main game;
    
    GameOverTask(Main game) {
        this.game = game;
    }
    
    @Override
    public final void run() {
        game.showSection(R.id.result);
        game.handler.removeCallbacks(game.gameLoop);
        game.handler.removeCallbacks(game.gameOver);
        game.handler.removeCallbacks(game.countdown);
        game.timer.cancel();
        // The stored best defaults to 0, so any positive score is saved on the first round.
        if (game.score > game.prefs.getInt("score", 0)) {
            game.editor.putInt("score", game.score);
            game.editor.commit();
        }
        ((TextView) game.findViewById(R.id.txt_result)).setText(game.getString(R.string.score) + " " + game.score);
        ((TextView) game.findViewById(R.id.txt_high_result)).setText(game.getString(R.string.high_score) + " " + game.prefs.getInt("score",0));
        
        if(game.getApiClient().d()){
        	c_2.d.a(game.getApiClient(), game.getString(R.string.leaderboard_id), game.prefs.getInt("score",0));
        }
        
        if (!game.prefs.getBoolean("mute", false) && game.soundsLoaded) {
            game.soundPool.play(game.soundResult, 1, 1, 0, 0, 1);
        }
        game.finishGame();
    }
    
}
