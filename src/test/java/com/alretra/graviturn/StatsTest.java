/*
 * Checks the round trip to the statistics server, and how the game turns the answer into
 * win-screen text. The game's HTTP request reaches a local StatsServer through the JVM's
 * http.proxyHost and http.proxyPort properties. After each test the hook stops the server, clears
 * those properties and closes any surface. The other tests call ServerLevelStats.makeText with
 * chosen numbers, and run DownloadThread synchronously on a temporary file URL to see which
 * answers it accepts.
 */
package com.alretra.graviturn;

import static com.alretra.graviturn.GameView.GameThread.GAMEMODE_WIN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import stats.StatsServer;

/** Job 7: a win is sent to the stats server, whose answer feeds the next win screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi", shadows = Screen.class)
public class StatsTest {
	private StatsServer server;
	private GameView view;

	@After
	public void stop() {
		if (view != null)
			Screen.close(view);
		if (server != null)
			server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private void win() throws Exception {
		Screen.roll(view, Ball.TYPE_BAD);
		Screen.await(() -> Screen.gameMode(view) == GAMEMODE_WIN);
	}

	@Test
	public void aWinIsSentAndTheAnswerFeedsTheNextWinScreen() throws Exception {
		// Port 0 lets the system pick a free port, which port() then reports for the proxy
		// setting.
		server = new StatsServer(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.port()));
		// Stores another device's result for level 1 (3 tries, time 2000) before the game plays,
		// so the game's answer counts one earlier play. This request is requests[0], which puts
		// the game's own request at index 1.
		new URL("http://stats.example/system/update.v102.php?l=1&aid=other&tr=3&t=2000&v=103").openStream().close();
		// A fixed ANDROID_ID makes the aid field of the game's request known in advance.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device42");
		view = Screen.view(Screen.launch());
		GameView.GameThread game = view.getGameThread();
		Screen.open(view, 480, 320);
		Screen.tap(view, 240, 200);
		Screen.tap(view, 240, 200);
		win();

		// Waiting for level == 1 waits for the answer to be parsed, not just for the request to be
		// sent.
		Screen.await(() -> game.serverLevelStats.level == 1);
		Map<String, String> sent = server.requests.get(1);
		int time = Integer.parseInt(sent.get("t"));
		assertEquals("1", sent.get("l"));
		assertEquals("device42", sent.get("aid"));
		assertEquals("1", sent.get("tr"));
		// The sent time can be no later than the game's level clock, which is read after the send.
		assertTrue(time <= (int) ReflectionHelpers.getField(game, "level_time"));
		// The checksum is the SHA-1 of a salt string joined with the device id and the sent time,
		// so changing any sent field breaks the match.
		assertEquals(AeSimpleSHA1.SHA1("CHECKSUM_SALT1device421" + time), sent.get("c"));
		// The answer describes only the results stored before this one (one play, best time 2000).
		// player_min_time includes the game's own result, so it equals the sent time.
		assertEquals(1, game.serverLevelStats.playCount);
		assertEquals(2000, game.serverLevelStats.min_time);
		assertEquals(time, game.serverLevelStats.player_min_time);

		Screen.tap(view, 240, 200);
		win();
		assertEquals("You were faster than everyone else before!", game.serverLevelStats.currentText);
		assertEquals("50:00", game.serverLevelStats.str_min_time);
	}

	@Test
	public void makeTextGivesTheFixedComparisons() {
		GameView.ServerLevelStats stats = Screen.view(Screen.launch()).getGameThread().serverLevelStats;
		// Before any answer, level is 0, and makeText falls back to "N/A" and "-".
		stats.makeText(50, 1);
		assertEquals("N/A", stats.currentText);
		assertEquals("-", stats.str_min_time);

		stats.level = 5;
		stats.min_time = 41;
		stats.player_min_time = 90;
		// As the cases show, the first argument is compared with min_time and the second with
		// max_tries. With no plays the text says the player is first. With 3 plays and min_time
		// 100, 50 counts as faster. With min_time 10 and max_tries 2, 4 tries gives the "failed
		// more often" text.
		stats.makeText(50, 1);
		assertEquals("You are the first who reached this level!", stats.currentText);
		assertEquals("1:02", stats.str_min_time);
		assertEquals("2:25", stats.str_player_min_time);

		stats.playCount = 3;
		stats.min_time = 100;
		stats.makeText(50, 1);
		assertEquals("You were faster than everyone else before!", stats.currentText);
		stats.min_time = 10;
		stats.max_tries = 2;
		stats.makeText(50, 4);
		assertEquals("You failed more often (4x) than everyone else", stats.currentText);
	}

	@Test
	public void downloadThreadTakesOnlyAnAnswerStartingWithOne() throws Exception {
		GameView view = Screen.view(Screen.launch());
		File answer = File.createTempFile("stats", ".txt");
		Files.writeString(answer.toPath(), "0|4|2|10.5|1.5|30|3|25|");
		// Run synchronously on a file URL. An answer whose first field is 0 is ignored, and one
		// starting with 1 fills the fields in the order level, playCount, avg_time, avg_tries,
		// min_time, max_tries, player_min_time.
		view.new DownloadThread(answer.toURI().toURL()).run();
		assertEquals(0, view.getGameThread().serverLevelStats.level);

		Files.writeString(answer.toPath(), "1|4|2|10.5|1.5|30|3|25|");
		view.new DownloadThread(answer.toURI().toURL()).run();
		GameView.ServerLevelStats stats = view.getGameThread().serverLevelStats;
		assertEquals(4, stats.level);
		assertEquals(10.5f, stats.avg_time, 0);
		assertEquals(25, stats.player_min_time);

		// For these two malformed answers the test checks only that run() returns without
		// throwing.
		Files.writeString(answer.toPath(), "1|4|2|"); // short, then not a number: dropped
		view.new DownloadThread(answer.toURI().toURL()).run();
		Files.writeString(answer.toPath(), "1|4|x|");
		view.new DownloadThread(answer.toURI().toURL()).run();
		answer.delete();
	}

	@Test
	public void sha1IsTheLowerCaseHexDigest() throws Exception {
		// A fixed digest of "abc" checks both the hash and the two-digit lower-case hex for each
		// byte.
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", AeSimpleSHA1.SHA1("abc"));
	}
}
