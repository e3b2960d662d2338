/*
 * Runs a vertical-scrolling car game on one screen. onCreate builds the road items in code, loads
 * six sounds, prepares an interstitial and connects to the games API, then waits on the menu. The
 * start button calls startRound. It resets score, time, car, items and the three road tiles, and
 * shows the game section. It posts the frame loop at once and the countdown one second later on
 * the main-thread handler. A java.util.Timer adds the distance driven to the score each second.
 * GameLoop, CountdownTimer, GameOverTask, the ad listener and the score callback each receive this
 * activity when they are constructed.
 */
package com.renriza.SpeedyCar;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.Interstitial;
import com.google.android.gms.common.api.ApiClient;
import com.google.android.gms.games.c_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/** The one activity, with a menu, a game and a result section; the game's tasks work on its fields. */
public class Main extends Activity {

    /**
     * paused is set by the play toggle and read by the score timer; soundsLoaded turns true only
     * once all six sounds have loaded successfully.
     */
    boolean paused, soundsLoaded;
    /**
     * currentSection holds the id that showSection last made visible (R.id.menu, R.id.game or
     * R.id.result); the screen sizes are in pixels, from the display metrics.
     */
    int time, score, currentSection, screenWidth, screenHeight;
    float speedX, speedY; // pixels per frame
    View car, explosion, background1, background2, background3;
    AnimationDrawable explosionAnimation;
    /**
     * Three of each, filled in onCreate; obstacleSpeeds is indexed like obstacles, so index i of
     * both lists describes the same obstacle.
     */
    final List<View> obstacles = new ArrayList<>(), timeBonuses = new ArrayList<>(), scoreBonuses = new ArrayList<>();
    final List<Float> obstacleSpeeds = new ArrayList<>();
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    SoundPool soundPool;
    int soundCrash, soundExplosion, soundTimeBonus, soundScoreBonus, soundTimeUp, soundResult;
    /**
     * Bound to the main looper, so the posted tasks run on the thread that owns the views and the
     * click listeners.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    final Runnable gameLoop = new GameLoop(this), countdown = new CountdownTimer(this), gameOver = new GameOverTask(this);
    Timer timer;
    Interstitial interstitial;
    private final ApiClient apiClient = new ApiClient();
    private final Random random = new Random();
    private float density;
    /**
     * Decremented only on a successful load; a failed load never lowers it, so soundsLoaded then
     * stays false.
     */
    private int soundsLoading = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // getPreferences keeps one file private to this activity class; the editor is kept in a
        // field so every write reuses it.
        prefs = getPreferences(MODE_PRIVATE);
        editor = prefs.edit();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // density converts dp to pixels; for example, 2.0 makes the 150dp road 300px wide.
        density = metrics.density;

        car = findViewById(R.id.car);
        explosion = findViewById(R.id.explosion);
        // The explosion view must be an ImageView holding an AnimationDrawable, or this cast
        // throws at startup.
        explosionAnimation = (AnimationDrawable) ((ImageView) explosion).getDrawable();
        ViewGroup game = findViewById(R.id.game);
        // addUnderCar inserts at index 0, so each new view goes beneath the game section's
        // existing children and beneath the items added before it.
        for (int i = 0; i < 3; i++) {
            obstacles.add(addUnderCar(game, R.drawable.obstacle, 40, 60));
            timeBonuses.add(addUnderCar(game, R.drawable.time_bonus, 30, 30));
            scoreBonuses.add(addUnderCar(game, R.drawable.score_bonus, 30, 30));
            obstacleSpeeds.add(0f);
        }
        // Added last, so the road tiles lie beneath every item; screenHeight / density dp makes
        // each tile exactly one screen tall in pixels.
        background1 = addUnderCar(game, R.drawable.road, 150, screenHeight / density);
        background2 = addUnderCar(game, R.drawable.road, 150, screenHeight / density);
        background3 = addUnderCar(game, R.drawable.road, 150, screenHeight / density);

        soundPool = new SoundPool.Builder().setMaxStreams(4).build();
        soundPool.setOnLoadCompleteListener((pool, sampleId, status) -> {
            // Because of the &&, only a successful load (status 0) decrements the count; after six
            // successes it reaches 0.
            if (status == 0 && --soundsLoading == 0) {
                soundsLoaded = true;
            }
        });
        soundCrash = soundPool.load(this, R.raw.crash, 1);
        soundExplosion = soundPool.load(this, R.raw.explosion, 1);
        soundTimeBonus = soundPool.load(this, R.raw.time_bonus, 1);
        soundScoreBonus = soundPool.load(this, R.raw.score_bonus, 1);
        soundTimeUp = soundPool.load(this, R.raw.time_up, 1);
        soundResult = soundPool.load(this, R.raw.result, 1);

        interstitial = new Interstitial(new AdClosedListener(this));
        interstitial.a();
        // Once connected, the player's score on the leaderboard is loaded and handed to a
        // ScoreResultCallback built with this activity.
        apiClient.connect(() -> c_2.d.load(apiClient, getString(R.string.leaderboard_id), new ScoreResultCallback(this)));

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new SystemUiListener(this));
        hideSystemUi();
        findViewById(R.id.btn_start).setOnClickListener(v -> startRound());
        CompoundButton sound = findViewById(R.id.btn_sound);
        // The toggle means sound on, so it starts checked when mute is false or unset; a change
        // stores the inverse with a synchronous commit.
        sound.setChecked(!prefs.getBoolean("mute", false));
        sound.setOnCheckedChangeListener((button, on) -> editor.putBoolean("mute", !on).commit());
        ((CompoundButton) findViewById(R.id.btn_play)).setOnCheckedChangeListener((button, on) -> paused = on);
        findViewById(R.id.btn_menu).setOnClickListener(v -> showSection(R.id.menu));
        showSection(R.id.menu);
    }

    /** Adds a view under those added before it, in the middle of the screen. */
    private View addUnderCar(ViewGroup game, int drawable, float widthDp, float heightDp) {
        View view = new View(this);
        view.setBackgroundResource(drawable);
        // Sizes go from dp to whole pixels by truncation; for example, 30dp at density 2.625 gives
        // 78px.
        game.addView(view, 0, new FrameLayout.LayoutParams((int) dpToPx(widthDp), (int) dpToPx(heightDp), Gravity.CENTER_HORIZONTAL));
        return view;
    }

    private void startRound() {
        score = 0;
        time = 60;
        speedX = speedY = 0;
        paused = false;
        ((TextView) findViewById(R.id.txt_time)).setText(String.valueOf(time));
        car.setVisibility(View.VISIBLE);
        // Integer division centres the car to within a pixel; for example, a width of 1080 and a
        // car of 101 gives x = 540 - 50 = 490.
        car.setX(screenWidth / 2 - car.getWidth() / 2);
        // Puts the car's bottom edge 20dp above the bottom of the screen.
        car.setY(screenHeight - car.getHeight() - dpToPx(20));
        // GameLoop never hides the explosion, it only moves it onto the car.
        explosion.setY(-explosion.getHeight());
        findViewById(R.id.mess).setVisibility(View.GONE);
        findViewById(R.id.btn_play).setVisibility(View.VISIBLE);
        for (int i = 0; i < 3; i++) {
            // Each item gets a new random place above the screen, and each obstacle gets a new
            // speed.
            resetObstacle(i);
            resetTimeBonus(i);
            resetScoreBonus(i);
        }
        // Three screen-tall tiles stacked at 0, -h and -2h: one on screen and two above it.
        background1.setY(0);
        background2.setY(-background2.getHeight());
        background3.setY(-2 * background3.getHeight());
        showSection(R.id.game);
        // The frame loop runs with the next message, and the countdown's first tick one second
        // later.
        handler.post(gameLoop);
        handler.postDelayed(countdown, 1000);
        // A new Timer each round; its thread is not the main thread, hence the runOnUiThread
        // below.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Adds the distance driven (speedY in dp), on the thread that the frame loop uses.
                runOnUiThread(() -> {
                    if (!paused) {
                        // score is an int, so the compound assignment truncates each tick: from 0,
                        // speedY 16px at density 2 adds 8, and 15px adds 7.
                        score += speedY / dpToPx(1);
                    }
                });
            }
        }, 1000, 1000);
    }

    float dpToPx(float dp) {
        // dpToPx(1) is the density itself, which the score tick uses to turn pixels back into dp.
        return dp * density;
    }

    /** Puts an item back on the road, at most rangeAbove pixels above the screen. */
    private void placeAbove(View item, float rangeAbove) {
        item.setVisibility(View.VISIBLE);
        // X falls at random within the 150dp road centred on the screen, less the item's width so
        // the item never overhangs; at width 1080, density 2 and an 80px obstacle, x lies in [390,
        // 610).
        item.setX(screenWidth / 2 - dpToPx(75) + random.nextFloat() * (dpToPx(150) - item.getWidth()));
        // The item's bottom edge ends up between 0 and rangeAbove pixels above the top of the
        // screen.
        item.setY(-item.getHeight() - random.nextFloat() * rangeAbove);
    }

    void resetObstacle(int i) {
        placeAbove(obstacles.get(i), screenHeight);
        // Below the car's top speed, 8dp a frame, so braking lets it climb away.
        obstacleSpeeds.set(i, random.nextFloat() * dpToPx(5));
    }

    void resetTimeBonus(int i) {
        // Time bonuses start up to three screens up, score bonuses up to two and obstacles up to
        // one.
        placeAbove(timeBonuses.get(i), screenHeight * 3);
    }

    void resetScoreBonus(int i) {
        placeAbove(scoreBonuses.get(i), screenHeight * 2);
    }

    void showSection(int id) {
        for (int section : new int[] {R.id.menu, R.id.game, R.id.result}) {
            // Not GONE: the game's views keep their sizes for the next start.
            findViewById(section).setVisibility(section == id ? View.VISIBLE : View.INVISIBLE);
        }
        currentSection = id;
    }

    void hideSystemUi() {
        // Sticky immersive mode: a swipe shows the bars for a while, and they then hide again by
        // themselves.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    void finishGame() {
        // Only a loaded ad is shown; otherwise finishGame does nothing.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    ApiClient getApiClient() {
        return apiClient;
    }
}
