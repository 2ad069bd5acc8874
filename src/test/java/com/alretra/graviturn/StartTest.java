/*
 * Checks that a launch restores the level and best level from the default SharedPreferences and
 * opens on the start screen with the ad view hidden. Both keys are committed before the activity
 * is built, so they are already stored when it starts.
 */
package com.alretra.graviturn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;

import com.admob.android.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 1: the launcher Activity comes up at the saved level, on its start screen, with the ad hidden. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi", shadows = Screen.class)
public class StartTest {

	@Test
	public void startsAtTheSavedLevelOnItsStartScreen() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("gt_level", 7).putInt("gt_maxlevel", 9).commit();
		Graviturn activity = Screen.launch();
		GameView.GameThread thread = Screen.view(activity).getGameThread();
		// Draining the main looper runs any work posted during launch before visibility is
		// checked.
		Screen.idleMain();

		assertEquals(7, thread.level);
		assertEquals(9, thread.maxLevel);
		// lastLevel is set only when a level starts, so a value different from level shows the
		// saved level has not been started yet.
		assertNotEquals(thread.level, thread.lastLevel);
		View ad = activity.findViewById(R.id.ad);
		// The layout inflates the ad slot as an AdView, the view the game shows and hides.
		assertTrue(ad instanceof AdView);
		assertEquals(View.GONE, ad.getVisibility());
	}
}
