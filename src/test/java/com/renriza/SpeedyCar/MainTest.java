/*
 * Drive the activity under Robolectric. Each test builds Main, clicks buttons or sets fields and
 * views, then advances the main looper with idle so that the frame loop, countdown and delayed
 * tasks run for a chosen span. The helper startRound clears the road, so only the items a test
 * places can be hit; putOnCar sets an item on the car so the next frame collides. The leaderboard
 * in c_2.d keeps the best per leaderboard id across tests, so tests read its current best first
 * and submit above it.
 */
package com.renriza.SpeedyCar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSoundPool;

import com.google.android.gms.games.c.g;
import com.google.android.gms.games.c_2;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    private Main game;
    /**
     * Records which sound resources the activity's SoundPool played.
     */
    private ShadowSoundPool sounds;

    @Before
    public void setUp() {
        // Else each drawn frame moves the clock on by 15 ms.
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        // setup() takes the activity through create, start, resume and its first layout, so the
        // views have sizes before a round starts.
        game = Robolectric.buildActivity(Main.class).setup().get();
        sounds = shadowOf(game.soundPool);
    }

    private void idle(long millis) {
        // Runs the main-looper tasks due within millis on the Robolectric clock and advances that
        // clock; idle(0) runs only the tasks already due, such as one posted frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private View view(int id) {
        return game.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The road stays empty for about a hundred frames, so that nothing is hit by chance. */
    private void startRound() {
        view(R.id.btn_start).performClick();
        for (int i = 0; i < 9; i++) {
            // Indices 0-2 pick obstacles, 3-5 time bonuses and 6-8 score bonuses; for example, i =
            // 4 gives timeBonuses.get(1). Setting each obstacle speed three times over does no
            // harm.
            View item = (i < 3 ? game.obstacles : i < 6 ? game.timeBonuses : game.scoreBonuses).get(i % 3);
            item.setVisibility(View.GONE);
            item.setY(-game.screenHeight);
            game.obstacleSpeeds.set(i % 3, 0f);
        }
    }

    private void putOnCar(View item) {
        item.setVisibility(View.VISIBLE);
        // Same x and y as the car, so the item overlaps it on the next frame.
        item.setX(game.car.getX());
        item.setY(game.car.getY());
    }

    private void crash() {
        putOnCar(game.obstacles.get(0));
        // Three seconds take a crash through to the result section, as
        // aCrashExplodesAndLeadsToTheResultStoringABeatenBest checks.
        idle(3000);
    }

    /** The stand-in leaderboard lives as long as the run. */
    private long leaderboardBest() {
        // A one-element array lets the lambda write the answer. The load shown calls back before
        // returning, so best[0] is set by the return, and it stays 0 when no score is stored.
        long[] best = {0};
        c_2.d.load(game.getApiClient(), game.getString(R.string.leaderboard_id), result -> {
            if (((g) result).c() != null) {
                best[0] = ((g) result).c().e();
            }
        });
        return best[0];
    }

    @Test
    public void opensOnTheMenuAndKeepsTheSystemUiHidden() {
        assertEquals(R.id.menu, game.currentSection);
        View decor = game.getWindow().getDecorView();
        // Clears every flag and reports the change, expecting the listener set in onCreate to hide
        // the system bars again.
        decor.setSystemUiVisibility(0);
        decor.dispatchSystemUiVisibilityChanged(0);
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Test
    public void startPlacesTheCarAndItemsAndRunsTheLoopCountdownAndTimer() throws InterruptedException {
        view(R.id.btn_start).performClick();
        assertEquals(R.id.game, game.currentSection);
        // The 1px tolerance allows for the integer division in startRound.
        assertEquals(game.screenWidth / 2f, game.car.getX() + game.car.getWidth() / 2f, 1);
        assertEquals(game.screenHeight - game.dpToPx(20), game.car.getY() + game.car.getHeight(), 1);
        assertTrue(game.obstacles.get(0).getY() + game.obstacles.get(0).getHeight() <= 0);
        // Neither task has run yet: tasks posted to the main looper wait in its queue until idle
        // is called.
        assertTrue(game.handler.hasCallbacks(game.gameLoop) && game.handler.hasCallbacks(game.countdown));
        // The timer adds the distance driven each second: 8dp a frame at top speed.
        game.speedY = game.dpToPx(8);
        // Real time, because the Timer runs on its own thread. Its first tick, at 1 s, posts the
        // score update, which idle(0) then runs; the next tick, at 2 s, has not come yet.
        Thread.sleep(1500);
        idle(0);
        // speedY of 8dp in pixels, divided by dpToPx(1), adds exactly 8.
        assertEquals(8, game.score);
    }

    @Test
    public void speedBuildsUpUnlessBrakingAndTheRoadWraps() {
        startRound();
        // Half a second of frames is enough for speedY to reach its cap of 8dp.
        idle(500);
        assertEquals(game.dpToPx(8), game.speedY, 0.001);
        // Held down through setPressed, as a finger would hold it.
        view(R.id.btn_break).setPressed(true);
        idle(200);
        assertTrue(game.speedY < game.dpToPx(4));
        // Once moved fully below the screen, the first tile should be put back directly above the
        // third.
        game.background1.setY(game.screenHeight);
        idle(10);
        assertEquals(game.background3.getY() - game.background1.getHeight(), game.background1.getY(), 0.001);
    }

    @Test
    public void steeringTiltsTheCarAndStopsAtTheRoadsEdges() {
        startRound();
        idle(500);
        // The left edge of the 150dp road, as placeAbove computes it.
        float left = game.screenWidth / 2 - game.dpToPx(75);
        view(R.id.btn_left).setPressed(true);
        // Starts one pixel inside the edge, so any leftward step reaches it.
        game.car.setX(left + 1);
        idle(100);
        assertEquals(left, game.car.getX(), 0.001);
        // A negative rotation is a counter-clockwise tilt, towards the left.
        assertTrue(game.car.getRotation() < 0);
    }

    @Test
    public void obstaclesMoveByTheirOwnSpeedAndAreRecycledAboveTheScreen() {
        startRound();
        View passed = game.obstacles.get(0), climbed = game.obstacles.get(1), moving = game.obstacles.get(2);
        // Far below the screen, so this frame should recycle it.
        passed.setY(game.screenHeight + game.dpToPx(101));
        // Two screens up, farther than resetObstacle ever places an obstacle, so this frame should
        // bring it back within 1.5 screens.
        climbed.setY(-game.screenHeight * 2);
        moving.setY(0);
        game.speedY = 5;
        // The road moves 5px a frame and this obstacle drives 2px, so it falls 5 - 2 = 3px per
        // frame from 0.
        game.obstacleSpeeds.set(2, 2f);
        idle(0);
        assertEquals(3, moving.getY(), 0.001);
        assertTrue(passed.isShown() && passed.getY() + passed.getHeight() <= 0);
        assertTrue(climbed.getY() < 0 && climbed.getY() > -game.screenHeight * 1.5);
    }

    @Test
    public void bonusesAddTimeAndScoreAndAreRecycledBelowTheScreen() {
        startRound();
        View time = game.timeBonuses.get(0), score = game.scoreBonuses.get(1);
        putOnCar(time);
        // Both are collected in one frame: the time bonus adds 10 seconds (60 to 70), and the
        // score bonus adds 5.
        putOnCar(score);
        idle(0);
        assertEquals("70", text(R.id.txt_time));
        assertEquals(5, game.score);
        assertFalse(time.isShown() || score.isShown());
        // Moved below the screen, so the next frames should put both back above it.
        time.setY(game.screenHeight + game.dpToPx(51));
        score.setY(time.getY());
        idle(10);
        assertTrue(time.isShown() && time.getY() < 0 && score.isShown() && score.getY() < 0);
    }

    @Test
    public void aCrashExplodesAndLeadsToTheResultStoringABeatenBest() {
        // A stored best of 3, which the round's score of 4 beats.
        game.editor.putInt("score", 3).commit();
        // Set directly rather than waiting on the SoundPool load listener.
        game.soundsLoaded = true;
        startRound();
        game.score = 4;
        putOnCar(game.obstacles.get(0));
        // One frame detects the crash.
        idle(0);
        assertFalse(game.car.isShown() || view(R.id.btn_play).isShown());
        assertEquals(game.getString(R.string.game_over), text(R.id.mess));
        assertEquals(game.car.getX() + game.car.getWidth() / 2f, game.explosion.getX() + game.explosion.getWidth() / 2f, 1);
        assertTrue(game.explosionAnimation.isRunning() && sounds.wasResourcePlayed(R.raw.crash));
        // After three more seconds, the time has been reset, and the result shows and stores the
        // new best.
        idle(3000);
        assertEquals(60, game.time);
        assertEquals(R.id.result, game.currentSection);
        assertEquals(game.getString(R.string.high_score) + " 4", text(R.id.txt_high_result));
        assertEquals(4, game.prefs.getInt("score", 0));
        assertTrue(sounds.wasResourcePlayed(R.raw.result));
    }

    @Test
    public void timeUpStopsTheRoundAndKeepsAHigherBest() {
        // A stored best of 100, which a scoreless round cannot beat.
        game.editor.putInt("score", 100).commit();
        game.soundsLoaded = true;
        startRound();
        // One second left, so the next countdown tick ends the round.
        game.time = 1;
        idle(1000);
        assertEquals(game.getString(R.string.time), text(R.id.mess));
        assertTrue(sounds.wasResourcePlayed(R.raw.time_up));
        // The road must stand still from here on while the round ends.
        float roadY = game.background1.getY();
        idle(3000);
        assertEquals(roadY, game.background1.getY(), 0);
        assertEquals(game.getString(R.string.score) + " 0", text(R.id.txt_result));
        assertEquals(100, game.prefs.getInt("score", 0));
    }

    @Test
    public void pauseHoldsTheRoadAndTheCountdownUntilResumed() {
        startRound();
        idle(100);
        // Checks the play toggle, which sets paused.
        view(R.id.btn_play).performClick();
        float roadY = game.background1.getY();
        idle(2000);
        assertEquals(roadY, game.background1.getY(), 0);
        assertEquals(60, game.time);
        // Unchecks it; within the next second the countdown ticks once, from 60 to 59.
        view(R.id.btn_play).performClick();
        idle(1000);
        assertTrue(game.background1.getY() != roadY);
        assertEquals("59", text(R.id.txt_time));
    }

    @Test
    public void muteSilencesTheSounds() {
        // Unchecks the sound toggle, which stores mute as true.
        view(R.id.btn_sound).performClick();
        game.soundsLoaded = true;
        startRound();
        crash();
        assertFalse(sounds.wasResourcePlayed(R.raw.crash) || sounds.wasResourcePlayed(R.raw.result));
    }

    @Test
    public void theResultLeadsBackToTheMenuForAFreshRound() {
        startRound();
        crash();
        view(R.id.btn_menu).performClick();
        assertEquals(R.id.menu, game.currentSection);
        // A second round from the menu must undo the crash: car and play button shown, message
        // hidden, explosion back above the screen.
        view(R.id.btn_start).performClick();
        assertTrue(game.car.isShown() && view(R.id.btn_play).isShown() && !view(R.id.mess).isShown());
        assertTrue(game.explosion.getY() + game.explosion.getHeight() <= 0);
    }

    @Test
    public void aHigherLeaderboardBestRaisesTheStoredOneAtStart() {
        // Based on the current leaderboard best, so it tops whatever earlier tests submitted to
        // the shared c_2.d.
        int best = (int) leaderboardBest() + 1000;
        c_2.d.a(game.getApiClient(), game.getString(R.string.leaderboard_id), best);
        game.editor.putInt("score", 10).commit();
        // A new activity shares this one's preferences, since getPreferences names the file after
        // the activity class, and its onCreate connects and loads the leaderboard.
        assertEquals(best, Robolectric.buildActivity(Main.class).setup().get().prefs.getInt("score", 0));
        // A stored best above the leaderboard's is kept.
        game.editor.putInt("score", best + 1).commit();
        assertEquals(best + 1, Robolectric.buildActivity(Main.class).setup().get().prefs.getInt("score", 0));
    }

    @Test
    public void aFinishedRoundSubmitsTheBestAndShowsTheInterstitial() {
        // One above the leaderboard best, so a submit of the stored best shows up in
        // leaderboardBest.
        int best = (int) leaderboardBest() + 1;
        game.editor.putInt("score", best).commit();
        startRound();
        crash();
        assertEquals(best, leaderboardBest());
        assertTrue(game.interstitial.isLoaded());
        // Shown in the game section, it is not loaded again.
        game.showSection(R.id.game);
        game.finishGame();
        assertFalse(game.interstitial.isLoaded());
    }
}
