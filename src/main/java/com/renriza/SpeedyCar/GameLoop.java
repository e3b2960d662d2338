/*
 * Runs one frame of play on game.handler every 10 ms and reads and writes the shared fields on
 * Main. Unless the game is paused, it moves three slots each of obstacles, time bonuses and score
 * bonuses, plus three background tiles, by game.speedY. Items that leave the screen go back
 * through Main's reset methods, and a shrunken car box is tested against each visible item. An
 * obstacle hit blows up the car and schedules game.gameOver, while bonuses add time or score. It
 * then derives speedX and speedY from the left, right and brake buttons and applies them to the
 * car's position and tilt.
 */
package com.renriza.SpeedyCar;

import android.graphics.RectF;
import android.view.View;
import android.widget.TextView;

final class GameLoop implements Runnable {

    private Main game;
    
    GameLoop(Main game) {
        this.game = game;
    }
    
    @Override
    public final void run() {
        if (!game.paused) {

            // Car hit box, slightly smaller than its image
            float carX1 = game.car.getX() + game.dpToPx(5);
            float carY1 = game.car.getY() + game.dpToPx(5);
            float carX2 = game.car.getX() + game.car.getWidth() - game.dpToPx(5);
            float carY2 = game.car.getY() + game.car.getHeight() - game.dpToPx(5);
            
            RectF carRect = new RectF(carX1, carY1, carX2, carY2);
            
            // Moving obstacles and bonuses
            for (int i = 0; i < 3; i++) {

                // Obstacles move at the scroll speed minus their own speed, so with speedY 6 and a
                // speed of 2 one moves down 4 px, and one faster than speedY moves up. The three
                // lists must each hold at least three entries.
                game.obstacles.get(i).setY(game.obstacles.get(i).getY() + game.speedY - game.obstacleSpeeds.get(i));
                game.timeBonuses.get(i).setY(game.timeBonuses.get(i).getY() + game.speedY);
                game.scoreBonuses.get(i).setY(game.scoreBonuses.get(i).getY() + game.speedY);
                
                // Removing bonuses at the end of visible area
                if (game.scoreBonuses.get(i).getY() > game.screenHeight + game.dpToPx(50)) {
                    game.resetScoreBonus(i);
                }
                
                if (game.timeBonuses.get(i).getY() > game.screenHeight + game.dpToPx(50)) {
                    game.resetTimeBonus(i);
                }
                
                // Removing obstacles at the end of visible area
                if (game.obstacles.get(i).getY() > game.screenHeight + game.dpToPx(100) || game.obstacles.get(i).getY() < -game.screenHeight * 1.5) {
                    // The upper bound catches obstacles that pulled ahead while speedY was below
                    // their own speed, once they are 1.5 screen heights above the top.
                    game.resetObstacle(i);
                }
                
                // Checking for collisions
                if (game.car.getVisibility() == View.VISIBLE) {
                    float obsX1, obsY1, obsX2, obsY2;
                    RectF obstacleRect;
                    if (game.obstacles.get(i).getVisibility() == View.VISIBLE) {
                        // Obstacle boxes are shrunk by 1 dp per side and the bonus boxes below by
                        // 3 dp, so a bonus needs a deeper overlap to count.
                        obsX1 = game.obstacles.get(i).getX() + game.dpToPx(1);
                        obsY1 = game.obstacles.get(i).getY() + game.dpToPx(1);
                        obsX2 = game.obstacles.get(i).getX() + game.obstacles.get(i).getWidth() - game.dpToPx(1);
                        obsY2 = game.obstacles.get(i).getY() + game.obstacles.get(i).getHeight() - game.dpToPx(1);
                        obstacleRect = new RectF(obsX1, obsY1, obsX2, obsY2);
                        if (RectF.intersects(carRect, obstacleRect)) {
                            game.car.setVisibility(View.GONE);
                            game.findViewById(R.id.btn_play).setVisibility(View.GONE);
                            // Centres the explosion on the car. With an explosion 100 px wide and
                            // a car 60 px wide, it sits 20 px left of the car.
                            game.explosion.setX(game.car.getX() - (game.explosion.getWidth() - game.car.getWidth()) / 2);
                            game.explosion.setY(game.car.getY() - (game.explosion.getHeight() - game.car.getHeight()) / 2);
                            game.explosionAnimation.stop();
                            game.explosionAnimation.start();
                            if (!game.prefs.getBoolean("mute", false) && game.soundsLoaded ) {
                                game.soundPool.play(game.soundCrash, 1, 1, 0, 0, 1);
                                game.soundPool.play(game.soundExplosion, 1, 1, 0, 0, 1);
                            }
                            ((TextView) game.findViewById(R.id.mess)).setText(R.string.game_over);
                            game.findViewById(R.id.mess).setVisibility(View.VISIBLE);
                            // game.gameLoop keeps running, so the road keeps scrolling while
                            // speedY decays with the car hidden. Only the countdown stops, and
                            // game.gameOver follows in 3 s.
                            game.handler.removeCallbacks(game.countdown);
                            game.handler.postDelayed(game.gameOver, 3000);
                            // Leaving the loop skips this slot's bonuses and leaves the later
                            // slots unmoved for this frame.
                            break;
                        }
                    }

                    if (game.timeBonuses.get(i).getVisibility() == View.VISIBLE) {
                        obsX1 = game.timeBonuses.get(i).getX() + game.dpToPx(3);
                        obsY1 = game.timeBonuses.get(i).getY() + game.dpToPx(3);
                        obsX2 = game.timeBonuses.get(i).getX() + game.timeBonuses.get(i).getWidth() - game.dpToPx(3);
                        obsY2 = game.timeBonuses.get(i).getY() + game.timeBonuses.get(i).getHeight() - game.dpToPx(3);
                        obstacleRect = new RectF(obsX1, obsY1, obsX2, obsY2);
                        if (RectF.intersects(carRect, obstacleRect)) {
                            // The bonus is only hidden here; its slot still goes through
                            // resetTimeBonus once it scrolls past the bottom.
                            game.timeBonuses.get(i).setVisibility(View.GONE);
                            game.time += 10;
                            ((TextView) game.findViewById(R.id.txt_time)).setText(String.valueOf(game.time));
                            if (!game.prefs.getBoolean("mute", false) && game.soundsLoaded) {
                                game.soundPool.play(game.soundTimeBonus, 0.5f, 0.5f, 0, 0, 1);
                            }
                        }
                    }

                    if (game.scoreBonuses.get(i).getVisibility() == View.VISIBLE) {
                        obsX1 = game.scoreBonuses.get(i).getX() + game.dpToPx(3);
                        obsY1 = game.scoreBonuses.get(i).getY() + game.dpToPx(3);
                        obsX2 = game.scoreBonuses.get(i).getX() + game.scoreBonuses.get(i).getWidth() - game.dpToPx(3);
                        obsY2 = game.scoreBonuses.get(i).getY() + game.scoreBonuses.get(i).getHeight() - game.dpToPx(3);
                        obstacleRect = new RectF(obsX1, obsY1, obsX2, obsY2);
                        if (RectF.intersects(carRect, obstacleRect)) {
                            game.scoreBonuses.get(i).setVisibility(View.GONE);
                            game.score += 5;
                            if (!game.prefs.getBoolean("mute", false) && game.soundsLoaded) {
                                game.soundPool.play(game.soundScoreBonus, 0.3f, 0.3f, 0, 0, 1);
                            }
                        }
                    }
                }
            }
            // Smooth X controlling
            if (game.findViewById(R.id.btn_left).isPressed()) {
                // Steering adds 0.5 dp per frame up to a cap of speedY/8 dp. At density 2 and a
                // top speed of 16 px, that cap is 4 px per frame, and a stopped car cannot steer.
                game.speedX = Math.max(game.speedX - game.dpToPx(0.5f), -game.speedY / 8 * game.dpToPx(1));
            } else if (game.findViewById(R.id.btn_right).isPressed()) {
                game.speedX = Math.min(game.speedX + game.dpToPx(0.5f), game.speedY / 8 * game.dpToPx(1));
            } else if (game.speedX != 0) {
                // With no button held, speedX shrinks by 30% per frame until the cutoff below
                // zeroes it.
                game.speedX *= 0.7;
            }

            // Smooth Y controlling
            if (!game.findViewById(R.id.btn_break).isPressed() &&
                    game.car.getVisibility() != View.GONE) {
                // Speed grows by 0.2 px per frame up to 8 dp. Braking, or a crashed car, loses 5%
                // per frame instead.
                game.speedY = (float) Math.min(game.speedY + 0.2, game.dpToPx(8));
            } else {
                game.speedY *= 0.95;
            }

            // Horizontal border check
            game.car.setX(game.car.getX() + game.speedX);
            // The car is kept within 75 dp on either side of the screen centre, and each edge hit
            // halves speedX.
            if (game.car.getX() < game.screenWidth / 2 - game.dpToPx(75)) {
                game.car.setX(game.screenWidth / 2 - game.dpToPx(75));
                game.speedX *= 0.5;
            }
            if (game.car.getX() > game.screenWidth / 2 - game.car.getWidth() + game.dpToPx(75)) {
                game.car.setX(game.screenWidth / 2 - game.car.getWidth() + game.dpToPx(75));
                game.speedX *= 0.5;
            }
            
            // Dropping small values
            if (Math.abs(game.speedY) < 0.1) {
                game.speedY = 0;
            }
            
            if (Math.abs(game.speedX) < 0.1) {
                game.speedX = 0;
            }

            // Car inclination
            game.car.setRotation(game.speedX * 3 / game.dpToPx(1));

            // Scrolling background
            game.background1.setY(game.background1.getY() + game.speedY);
            game.background2.setY(game.background2.getY() + game.speedY);
            game.background3.setY(game.background3.getY() + game.speedY);
            
            // Tile 1 goes above tile 3, tile 2 above tile 1 and tile 3 above tile 2, which keeps
            // the tiles stacked without gaps as they scroll down.
            if (game.background1.getY() > game.screenHeight) {
                game.background1.setY(game.background3.getY() - game.background1.getHeight());
            }
            
            if (game.background2.getY() > game.screenHeight) {
                game.background2.setY(game.background1.getY() - game.background2.getHeight());
            }
            
            if (game.background3.getY() > game.screenHeight) {
                game.background3.setY(game.background2.getY() - game.background3.getHeight());
            }
        }
        // Posted again after 10 ms on every run, paused or not, so pausing does not stop the loop.
        game.handler.postDelayed(game.gameLoop, 10);
    }
    
}
