/*
 * Plays the real game thread on the Screen shadow's bitmap-backed surface. Before each launch a
 * fake accelerometer is registered, so the sensor exists when the activity starts. Play is driven
 * by taps dispatched to the view, accelerometer events sent through the SensorManager shadow, and
 * ball changes made while holding the screen holder's lock, the same lock Screen.roll takes. Tests
 * that open the surface have a live game loop and poll it with Screen.await. Tests without a
 * surface step the game by calling its methods and reading private fields by reflection. The After
 * hook destroys the surface so no game thread runs on into the next test.
 */
package com.alretra.graviturn;

import static com.alretra.graviturn.GameView.GameThread.GAMEMODE_HINT;
import static com.alretra.graviturn.GameView.GameThread.GAMEMODE_LOSE;
import static com.alretra.graviturn.GameView.GameThread.GAMEMODE_PLAY;
import static com.alretra.graviturn.GameView.GameThread.GAMEMODE_WIN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 2 to 6 and 10: the running game on its screen, played with taps and tilts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi", shadows = Screen.class)
public class GameTest {
	private SensorManager sensors;
	private Sensor accelerometer;
	private Graviturn activity;
	private GameView view;
	private GameView.GameThread game;

	@Before
	public void launch() {
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The sensor is added to the shadow SensorManager before Screen.launch so it is already
		// listed when the activity starts.
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		activity = Screen.launch();
		view = Screen.view(activity);
		game = view.getGameThread();
	}

	@After
	public void close() {
		Screen.close(view);
	}

	/** Taps through the start screen (and the hint, if any) of the given level. */
	private void play(int level) {
		game.level = level;
		// maxLevel is raised to at least the requested level, so setting game.level never points
		// past the best level reached.
		game.maxLevel = Math.max(level, game.maxLevel);
		Screen.tap(view, 240, 200);
		// Only some levels show a hint (level 1 does), so a second tap is sent only when the first
		// one opened a hint.
		if (Screen.gameMode(view) == GAMEMODE_HINT)
			Screen.tap(view, 240, 200);
		assertEquals(GAMEMODE_PLAY, Screen.gameMode(view));
	}

	private void tilt(float x, float y) {
		// The third value, 9.8, is the gravity of a device lying flat; only x and y vary between
		// tests.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] {x, y, 9.8f}).setTimestamp(1).build());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // a real canvas, which refuses a restore with no save
	public void loopDrawsFramesOnA32ArenaAndStopsWithTheSurface() throws Exception {
		// The surface is 600 wide, yet the game reports a 480x320 canvas, so the width it takes is
		// not the surface's.
		Screen.Holder screen = Screen.open(view, 600, 320);
		Screen.await(() -> screen.frames > 5);
		assertEquals(480, (int) ReflectionHelpers.getField(game, "mCanvasWidth"));
		assertEquals(320, (int) ReflectionHelpers.getField(game, "mCanvasHeight"));
		Screen.close(view);
		// surfaceDestroyed ends the thread. Reopening must start frames again, so the wait
		// compares against the count saved before the restart.
		assertFalse(game.isAlive());
		int frames = screen.frames;
		Screen.open(view, 480, 320); // the surface comes back: the game goes on
		Screen.await(() -> screen.frames > frames + 5);
	}

	@Test
	public void tiltRollsTheBallsAndBallsBounceOffEachOther() throws Exception {
		Screen.Holder screen = Screen.open(view, 480, 320);
		play(1);
		Ball a = game.balls.get(0);
		Ball b = new Ball(Ball.TYPE_BAD);
		synchronized (screen) {
			game.bricks.cleanUp();
			a.pX = 240;
			a.pY = 160;
			a.vX = a.vY = 0;
			// Every change here happens under the screen lock, so the loop never sees a half-set
			// ball.
			tilt(0, -3); // the device's y axis tilts the board's x
		}
		// A y tilt of -3 moves the ball toward smaller x, while pY may drift by at most 1 from
		// 160.
		Screen.await(() -> a.pX < 220);
		assertEquals(160, a.pY, 1);

		// Zero tilt leaves only the collision to change velocities. Two equal-mass balls on y =
		// 100, 30 apart and closing at 5 each, must end up moving apart.
		tilt(0, 0);
		synchronized (screen) {
			a.pX = 200;
			a.vX = 5;
			b.pX = 230;
			b.pY = a.pY = 100;
			b.vX = -5;
			b.setSize(12);
			b.mass = a.mass;
			game.balls.add(b);
		}
		Screen.await(() -> a.vX < 0 && b.vX > 0);
	}

	@Test
	public void lastRedBallOutWinsAndATapPlaysTheNextLevel() throws Exception {
		Screen.open(view, 480, 320);
		play(2);
		View ad = activity.findViewById(R.id.ad);
		// The ad view's visibility is checked after draining the main looper. It must be hidden
		// during play, shown by the win and hidden again once the next level starts.
		Screen.idleMain();
		assertEquals(View.GONE, ad.getVisibility());

		Screen.roll(view, Ball.TYPE_BAD);
		// The looper is drained on every poll so that work posted to the main thread by the game
		// thread is seen.
		Screen.await(() -> {
			Screen.idleMain();
			return ad.getVisibility() == View.VISIBLE;
		});
		assertEquals(GAMEMODE_WIN, Screen.gameMode(view));

		Screen.tap(view, 240, 200);
		Screen.idleMain();
		assertEquals(3, game.level);
		assertEquals(View.GONE, ad.getVisibility());
		// Winning level 2 and moving on saves 3 as both the level and the best level.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		assertEquals(3, prefs.getInt("gt_level", 0));
		assertEquals(3, prefs.getInt("gt_maxlevel", 0));
	}

	@Test
	public void greenBallOutLosesAndATapRetries() throws Exception {
		Screen.open(view, 480, 320);
		play(3);
		// Losing a green ball ends the level, and the retry tap brings back the same level at its
		// hint with every ball active again.
		Screen.roll(view, Ball.TYPE_GOOD);
		Screen.await(() -> Screen.gameMode(view) == GAMEMODE_LOSE);

		Screen.tap(view, 240, 200);
		assertEquals(3, game.level);
		assertEquals(GAMEMODE_HINT, Screen.gameMode(view));
		for (Ball ball : game.balls)
			assertTrue(ball.active);
	}

	@Test
	public void arrowsStepBetweenLevelOneAndTheBestLevel() {
		game.level = 2;
		game.maxLevel = 3;
		// The arrows step the level between 1 and maxLevel. Two right taps from 1 reach 3, and a
		// third tap at the same place starts level 3, which sets lastLevel.
		Screen.tap(view, 60, 60); // left arrow
		assertEquals(1, game.level);
		Screen.tap(view, 230, 60); // right arrow
		Screen.tap(view, 230, 60);
		assertEquals(3, game.level);
		assertEquals(GAMEMODE_LOSE, Screen.gameMode(view));
		Screen.tap(view, 230, 60); // no arrow past the best level: the level starts
		assertEquals(3, game.level);
		assertEquals(3, game.lastLevel);
	}

	@Test
	public void levelOneOpensWithAHintThatATapCloses() {
		Screen.tap(view, 240, 200);
		assertEquals(1, game.level);
		assertEquals(GAMEMODE_HINT, Screen.gameMode(view));
		Screen.tap(view, 240, 200);
		assertEquals(GAMEMODE_PLAY, Screen.gameMode(view));
	}

	@Test
	public void fromLevelTenATapOnAFreeCellTogglesAWall() {
		play(10);
		// Level 10 grants one free brick. A tap on the cell under a ball changes nothing and keeps
		// the brick.
		assertEquals(1, game.freeBricks);
		Ball ball = game.balls.get(0);
		// Pixel coordinates map to cells by integer division by the 32-pixel cell size.
		int x = (int) ball.pX / 32, y = (int) ball.pY / 32;
		Screen.tap(view, (int) ball.pX, (int) ball.pY);
		assertFalse(game.bricks.getBrick(x, y).isSolid());
		assertEquals(1, game.freeBricks);

		// Finds the first empty cell with no ball centre in it; a tap at its centre (+16 on both
		// axes) builds a user wall and uses up the free brick.
		Brick free = null;
		for (Brick[] column : game.bricks.bricks)
			for (Brick brick : column)
				if (free == null && !brick.isSolid() && game.balls.BallsInArea(brick.rect) == 0)
					free = brick;
		Screen.tap(view, free.pX + 16, free.pY + 16);
		assertEquals(Brick.TYPE_SOLIDUSERBLOCK, free.type);
		assertEquals(0, game.freeBricks);
	}

	/**
	 * Reads a private int field of the game thread by reflection; the generic result unboxes to
	 * int.
	 */
	private int field(String name) {
		return ReflectionHelpers.getField(game, name);
	}

	@Test
	public void checkBallStateWinsWithNoRedBallLeftAndLosesOnAGreenBallOut() {
		play(3);
		// Level 3 puts the red ball at index 0 and the green one at index 1. With no red ball
		// active, checkBallState declares a win. With the red ball back and the green one
		// inactive, it declares a loss.
		Ball red = game.balls.get(0), green = game.balls.get(1);
		game.checkBallState();
		assertEquals(GAMEMODE_PLAY, Screen.gameMode(view));
		red.active = false;
		game.checkBallState();
		assertEquals(GAMEMODE_WIN, Screen.gameMode(view));
		red.active = true;
		green.active = false;
		game.checkBallState();
		assertEquals(GAMEMODE_LOSE, Screen.gameMode(view));
	}

	@Test
	public void retryButtonOnTheWinScreenReplaysTheLevel() {
		play(2);
		game.setGameMode(GAMEMODE_WIN);
		// On the win screen, a tap at (350,60) replays the same level and goes straight to play.
		Screen.tap(view, 350, 60);
		assertEquals(2, game.level);
		assertEquals(GAMEMODE_PLAY, Screen.gameMode(view));
	}

	@Test
	public void levelTimeRunsInPlayAndTriesCountTheStartsOfALevel() throws Exception {
		Screen.open(view, 480, 320);
		play(3);
		// One start counts one try, and the level clock must pass 5 during play.
		assertEquals(1, field("level_tries"));
		Screen.await(() -> field("level_time") > 5);
		Screen.roll(view, Ball.TYPE_GOOD);
		Screen.await(() -> Screen.gameMode(view) == GAMEMODE_LOSE);
		Screen.tap(view, 240, 200); // retry: the hint is up again and the clock stands
		// The pause gives the loop time to run, so a clock that still counted during the hint
		// would show it.
		Thread.sleep(100);
		assertEquals(0, field("level_time"));
		assertEquals(2, field("level_tries"));

		Screen.tap(view, 240, 200);
		Screen.roll(view, Ball.TYPE_GOOD);
		Screen.await(() -> Screen.gameMode(view) == GAMEMODE_LOSE);
		// Leaving for another level resets tries to 1 for level 2's start, and the win then clears
		// them to 0.
		Screen.tap(view, 60, 60); // to level 2, a level other than the one lost
		Screen.tap(view, 240, 200);
		assertEquals(1, field("level_tries"));
		Screen.roll(view, Ball.TYPE_BAD);
		Screen.await(() -> Screen.gameMode(view) == GAMEMODE_WIN);
		Thread.sleep(100);
		assertEquals(0, field("level_tries"));
	}
}
