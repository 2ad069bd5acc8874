package com.alretra.graviturn;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test-side screen: a SurfaceView shadow whose holder locks a Canvas over a bitmap of the
 * surface's size, as a device's surface would, with the few steps the tests take to play the game
 * through it.
 */
@Implements(SurfaceView.class)
public class Screen extends ShadowSurfaceView {
	/**
	 * Each shadowed SurfaceView holds its own holder, so each game draws into its own bitmap.
	 */
	private final Holder holder = new Holder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	public static class Holder extends FakeSurfaceHolder {
		public Bitmap bitmap;
		/**
		 * The game thread counts frames while the test thread reads them, hence volatile.
		 */
		public volatile int frames;

		@Override
		public Canvas lockCanvas(Rect dirty) {
			// Each lock counts as one frame.
			frames++;
			return new Canvas(bitmap);
		}
	}

	/** Builds the launcher Activity as Android does, up to resumed. */
	static Graviturn launch() {
		return Robolectric.buildActivity(Graviturn.class).setup().get();
	}

	static GameView view(Activity activity) {
		return (GameView) activity.findViewById(R.id.game);
	}

	static Holder holder(GameView view) {
		return ((Screen) Shadow.extract(view)).holder;
	}

	/** The surface comes up at width x height: the game thread starts. */
	static Holder open(GameView view, int width, int height) {
		Holder h = holder(view);
		// The bitmap must exist before the callbacks, since the thread they start locks a canvas
		// over it.
		h.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (SurfaceHolder.Callback c : h.getCallbacks()) {
			c.surfaceCreated(h);
			c.surfaceChanged(h, PixelFormat.RGBA_8888, width, height);
		}
		return h;
	}

	/** The surface goes away: the game thread stops. */
	static void close(GameView view) {
		for (SurfaceHolder.Callback c : holder(view).getCallbacks())
			c.surfaceDestroyed(holder(view));
	}

	static void tap(GameView view, int x, int y) {
		long t = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent; the game acts on the press.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	/** Moves every ball of the type off the left of the screen, as a tilt would. */
	static void roll(GameView view, int type) {
		// The same lock is used as for other changes to the running game, so the balls move all at
		// once.
		synchronized (holder(view)) {
			for (Ball ball : view.getGameThread().balls)
				if (ball.type == type)
					ball.pX = -50;
		}
	}

	static int gameMode(GameView view) {
		return ReflectionHelpers.getField(view.getGameThread(), "gameMode");
	}

	/** Waits up to five seconds for the running game to bring the condition about. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// 500 steps of 10 ms. The last check fails the test with the condition still false.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
			Thread.sleep(10);
		assertTrue(condition.getAsBoolean());
	}

	static void idleMain() {
		// Runs the work posted to the main thread, such as view visibility changes.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}
}
