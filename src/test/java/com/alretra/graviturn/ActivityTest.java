/*
 * Checks the options menu and the lifecycle of one launched Graviturn activity under Robolectric,
 * on a 480x320 landscape configuration with the Screen shadow as its SurfaceView. The field
 * initialisers build a fresh activity for each test and take its game thread. The tests then set
 * the thread's public level fields, click menu items through the activity's shadow and read saved
 * progress back from the default SharedPreferences. Dialog choices go through choose, which
 * presses a button on the newest alert dialog and then drains the main looper so the button's
 * effects are in place before any assertion.
 */
package com.alretra.graviturn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 8 and 9: the options menu and the Activity's lifecycle. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi", shadows = Screen.class)
public class ActivityTest {
	/**
	 * setup() takes the activity through create, start and resume, so a wake lock taken on resume
	 * is already held when a test begins.
	 */
	private final ActivityController<Graviturn> controller = Robolectric.buildActivity(Graviturn.class).setup();
	private final Graviturn activity = controller.get();
	private final GameView.GameThread game = Screen.view(activity).getGameThread();

	/**
	 * The item must open an AlertDialog, since the button is pressed on whichever alert dialog
	 * Robolectric saw last; button is a DialogInterface button constant.
	 */
	private void choose(int item, int button) {
		shadowOf(activity).clickMenuItem(item);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
		Screen.idleMain();
	}

	/**
	 * Takes the next started intent off the shadow's queue, so each call consumes one intent, and
	 * returns its data URI as text.
	 */
	private String nextStartedPage() {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(activity);
	}

	@Test
	public void menuHoldsItsFiveItemsAndPausesTheGameWhileOpen() {
		// RoboMenu keeps items in memory, so titles can be read back by index after the activity
		// fills it.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		String[] titles = {"Reset", "Restart level", "About", "Exit", "Graviturn Ex"};
		assertEquals(titles.length, menu.size());
		for (int i = 0; i < titles.length; i++)
			assertEquals(titles[i], menu.getItem(i).getTitle().toString());

		// Preparing the menu sets the thread's private mMode to paused, and closing it sets it
		// back to running.
		activity.onPrepareOptionsMenu(menu);
		assertEquals(GameView.GameThread.STATE_PAUSE, (int) ReflectionHelpers.getField(game, "mMode"));
		activity.onOptionsMenuClosed(menu);
		assertEquals(GameView.GameThread.STATE_RUNNING, (int) ReflectionHelpers.getField(game, "mMode"));
	}

	@Test
	public void resetAsksFirstAndRestartPlaysTheLevelAgain() {
		game.level = 5;
		game.maxLevel = 7;
		// The negative button leaves both levels untouched, and only the positive one resets level
		// and best level to 1.
		choose(Menu.FIRST, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(5, game.level);
		assertEquals(7, game.maxLevel);
		choose(Menu.FIRST, DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, game.level);
		assertEquals(1, game.maxLevel);

		// Restart (Menu.FIRST + 1) opens no dialog and records the current level as lastLevel.
		game.level = 4;
		shadowOf(activity).clickMenuItem(Menu.FIRST + 1);
		assertEquals(4, game.lastLevel);
	}

	@Test
	public void aboutAndExDialogsOpenTheirPages() {
		// About is Menu.FIRST + 2 with its link on the neutral button; the Ex item is Menu.FIRST +
		// 4 with its link on the positive button.
		choose(Menu.FIRST + 2, DialogInterface.BUTTON_NEUTRAL);
		assertEquals("http://graviturn.example", nextStartedPage());
		choose(Menu.FIRST + 4, DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://search?q=pname:com.alretra.graviturnex", nextStartedPage());
	}

	@Test
	public void exitSavesProgressAndFinishes() {
		game.level = 6;
		game.maxLevel = 8;
		// Exit (Menu.FIRST + 3) writes both levels before finishing; getInt defaults to 0 here, so
		// a key that was never saved fails the check.
		shadowOf(activity).clickMenuItem(Menu.FIRST + 3);
		assertEquals(6, prefs().getInt("gt_level", 0));
		assertEquals(8, prefs().getInt("gt_maxlevel", 0));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aWakeLockIsHeldWhileResumedAndPauseSavesAndFinishes() {
		// The shadow records the lock acquired during resume as the latest wake lock.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		game.level = 3;
		game.maxLevel = 4;
		// Pausing alone releases the lock, saves both levels and finishes the activity.
		controller.pause();
		assertFalse(lock.isHeld());
		assertEquals(3, prefs().getInt("gt_level", 0));
		assertEquals(4, prefs().getInt("gt_maxlevel", 0));
		assertTrue(activity.isFinishing());
	}
}
