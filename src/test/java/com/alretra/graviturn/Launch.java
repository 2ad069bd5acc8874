package com.alretra.graviturn;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (mvn -B test -Dtest=Launch): runs the real game on a 480x320 screen, taps
 * through the start screen and the first hint, plays two seconds and writes the screen to
 * target/screen.png; then tilts the board by touch until the red ball has rolled off, waits for the
 * stats server's answer and writes the win screen to target/win.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi", shadows = Screen.class)
public class Launch {

	private static void write(Screen.Holder screen, String file) throws Exception {
		// Taken under the holder's lock, the same lock Screen.roll takes, so the game does not
		// draw into the bitmap while it is compressed.
		synchronized (screen) {
			try (FileOutputStream out = new FileOutputStream(file)) {
				screen.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	@Test
	public void play() throws Exception {
		GameView view = Screen.view(Screen.launch());
		GameView.GameThread game = view.getGameThread();
		Screen.Holder screen = Screen.open(view, 480, 320);
		Screen.tap(view, 240, 200);
		Screen.tap(view, 240, 200);
		// Two seconds of play before the first picture.
		Thread.sleep(2000);
		write(screen, "target/screen.png");

		int[][] edges = {{0, 160}, {240, 0}, {240, 319}, {479, 160}};
		// A fixed seed replays the same taps. A tap near an edge tilts the board towards it.
		Random player = new Random(1);
		// At most 120 taps, 250 ms apart: about 30 seconds.
		for (int i = 0; i < 120 && Screen.gameMode(view) != GameView.GameThread.GAMEMODE_WIN; i++) {
			int[] edge = edges[player.nextInt(4)];
			Screen.tap(view, edge[0], edge[1]);
			Thread.sleep(250);
		}
		// serverLevelStats.level stays 0 until an answer is taken, so the wait gives up after
		// about 3 seconds.
		for (int i = 0; i < 30 && game.serverLevelStats.level == 0; i++)
			Thread.sleep(100);
		// The thread is stopped and the main looper idled first, so the picture is the final
		// screen.
		Screen.close(view);
		Screen.idleMain();
		write(screen, "target/win.png");
		System.out.println("Level " + game.level + (Screen.gameMode(view) == GameView.GameThread.GAMEMODE_WIN
				? " won" : " not won") + "; stats answer for level " + game.serverLevelStats.level
				+ "; screens written to target/screen.png and target/win.png");
	}
}
