package com.alretra.graviturn;

import android.graphics.Bitmap;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (mvn -B test -Dtest=Launch): runs the real game on a 480x320 screen, taps
 * through the start screen and the first hint, plays two seconds and writes the screen to
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi", shadows = Screen.class)
public class Launch {

	@Test
	public void play() throws Exception {
		GameView view = Screen.view(Screen.launch());
		Screen.Holder screen = Screen.open(view, 480, 320);
		Screen.tap(view, 240, 200);
		Screen.tap(view, 240, 200);
		Thread.sleep(2000);
		Screen.close(view);
		Screen.idleMain();
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Level " + view.getGameThread().level + " played; screen written to target/screen.png");
	}
}
