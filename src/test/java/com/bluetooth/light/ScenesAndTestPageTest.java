/*
 * Checks the scene page's read, focus and sleep scenes, and the break scene that plays a light
 * file in step with the song. It also checks MusicPlayer on its own, the hidden test page's
 * sliders and RSSI readout, and the light-file readers AnalysisLightFile2, AnalysisLightFile and
 * CheckLightFileUtil. Some results come from the app's own threads rather than from the main
 * looper. For these, waitFor polls the condition, sleeping 20 ms and idling the main looper
 * between checks, and returns the result of one last check.
 */
package com.bluetooth.light;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bluetooth.light.music.AnalysisLightFile;
import com.bluetooth.light.music.AnalysisLightFile2;
import com.bluetooth.light.music.CheckLightFileUtil;
import com.bluetooth.light.stubs.AndroidHost;
import com.bluetooth.light.utils.MusicPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

public class ScenesAndTestPageTest extends AppTestBase {

	private void openScenes() {
		launchConnected();
		openFunction(2);
		assertTrue(page() instanceof SceneModeFragment);
	}

	private void tap(int id) {
		view(id).performClick();
		idle();
	}

	/** Idles the main looper until the condition holds, while the app's own threads run (3 s at most). */
	private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
		// One more check after the loop, so a condition met on the last idle still passes.
		return condition.getAsBoolean();
	}

	@Test
	public void readFocusAndSleepScenes() {
		openScenes();
		tap(R.id.read_icon);
		assertArrayEquals(bytes(0x0F, 0, 0, 0, 255), light.lastSent());
		tap(R.id.focus_icon);
		assertArrayEquals(bytes(0x0F, 0, 255, 0, 0), light.lastSent());

		tap(R.id.sleep_icon);
		// The neutral button leaves the light at the focus colour that was last sent.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertArrayEquals(bytes(0x0F, 0, 255, 0, 0), light.lastSent());
		tap(R.id.sleep_icon);
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		asked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button sends 30 minutes as low byte 30 and high byte 0, with mode 2, and
		// closes the dialog.
		assertArrayEquals(bytes(0, 30, 0, 2), light.lastSent());
		assertFalse(asked.isShowing());
	}

	@Test
	public void breakPlaysTheLightFileWithTheSongUntilBreakAgain() throws InterruptedException {
		openScenes();
		// The start time is taken before the tap, so each check point "at" can be reached by
		// idling the looper up to start + at.
		long start = SystemClock.uptimeMillis();
		tap(R.id.break_icon);
		// the light file's end times 00:00:50, 00:01:00, 00:01:50 are 500, 1000, 1500 in the song's ms
		List<String> seen = new ArrayList<>();
		// Checks every 100 ms from 150 to 1650. At 550, 1050 and 1550 (at % 500 == 50), just after
		// the 500, 1000 and 1500 ms cues, a new colour must arrive. At every other point the last
		// write must stay unchanged for 150 ms.
		for (int at = 150; at <= 1650; at += 100) {
			ShadowLooper.idleMainLooper(start + at - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
			final byte[] before = light.lastSent();
			if (at % 500 == 50) {
				assertTrue("step at " + at, waitFor(() -> !Arrays.equals(before, light.lastSent())));
				seen.add(Arrays.toString(light.lastSent()));
			} else {
				Thread.sleep(150);
				idle();
				assertArrayEquals("none at " + at, before, light.lastSent());
			}
		}
		assertEquals(Arrays.asList(Arrays.toString(bytes(0x0F, 255, 0, 0, 0)),
				Arrays.toString(bytes(0x0F, 0, 255, 0, 0)), Arrays.toString(bytes(0x0F, 0, 0, 255, 0))), seen);

		// A second tap stops the scene. After 600 ms more of looper time, the light still shows
		// the last cue's blue, so nothing further is sent.
		tap(R.id.break_icon);
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		Thread.sleep(300);
		idle();
		assertArrayEquals(bytes(0x0F, 0, 0, 255, 0), light.lastSent());
	}

	@Test
	public void songPlayedAgainWhilePlayingPlaysAndAnEndedSongIsReleased() {
		MusicPlayer player = new MusicPlayer(new Handler(Looper.getMainLooper()), app);
		// A second playMusic while the song plays leaves it playing.
		player.playMusic();
		player.playMusic();
		assertTrue(player.isPlay());
		// The player's own MediaPlayer is taken by reflection before the song ends, so its state
		// can be checked later.
		MediaPlayer ended = ReflectionHelpers.getField(player, "mMediaPlayer");
		// Idling 100 ms past SONG_MILLIS runs the song to its end, after which isPlay is false.
		ShadowLooper.idleMainLooper(AndroidHost.SONG_MILLIS + 100, TimeUnit.MILLISECONDS);
		assertFalse(player.isPlay());
		player.playMusic();
		// Playing again after the end must leave the ended MediaPlayer in state END.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(ended).getState());
		player.stopPlayer();
	}

	@Test
	public void hiddenTestPageSlidersAndRssi() throws InterruptedException {
		launchConnected();
		// The RSSI is set before the test page opens, so the page's reads return -67.
		light.setRssi(-67);
		TextView version = view(R.id.text_version);
		for (int i = 0; i < 8; i++) {
			version.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		}
		openFunction(3);
		assertTrue(page() instanceof LightTestFragment);

		int[] bars = { R.id.seekRedBar, R.id.seekGreenBar, R.id.seekBlueBar, R.id.seekBrightBar };
		int[] texts = { R.id.textRedBar, R.id.textGreenBar, R.id.textBlueBar, R.id.textBrightBar };
		int[] sent = { 0x0F, 0, 0, 0, 0 };
		for (int i = 0; i < bars.length; i++) {
			// The sliders are set to 5, 55, 105 and 155 in turn. Each change sends all four
			// channels with the earlier sliders kept; after the third slider the bytes are 0F 5 55
			// 105 0.
			sent[i + 1] = 50 * i + 5;
			((SeekBar) view(bars[i])).setProgress(sent[i + 1]);
			idle();
			assertArrayEquals(bytes(sent), light.lastSent());
			assertEquals(String.valueOf(sent[i + 1]), ((TextView) view(texts[i])).getText().toString());
		}

		TextView rssi = view(R.id.bluetooth_rssi);
		// The RSSI text comes from a later read, so it is awaited with waitFor instead of checked
		// at once.
		assertTrue(waitFor(() -> "-67 dBm".contentEquals(rssi.getText())));
		activity.getSupportFragmentManager().beginTransaction().remove(page()).commitNow();
	}

	/**
	 * Writes each argument as one line of a new temp file.
	 */
	private static File lightFile(String... lines) throws IOException {
		File file = File.createTempFile("light", ".txt");
		Files.write(file.toPath(), Arrays.asList(lines));
		return file;
	}

	@Test
	public void lightFileStepsAreInterpolatedCachedAndReadBack() throws IOException {
		// times are minutes:seconds:hundredths; a span of n*200 ms gives n steps from the last colour
		File file = lightFile("00:00:00 00:01:00 R:100 G:50 B:0", "00:01:00 00:01:40 R:0 G:50 B:100",
				"00:01:40 00:01:41 R:7 G:8 B:9", "00:59:60 01:00:00 R:27 G:28 B:29");
		// Each span is split into steps of 200 ms. The first span, 00:00:00 to 00:01:00, is 1000
		// ms, giving 5 steps from 0,0,0 to 100,50,0. The span 00:01:00 to 00:01:40 is 400 ms,
		// giving 2 steps to 0,50,100. The 10 ms span still gives one step. The span 00:59:60 to
		// 01:00:00 (59.6 s to 60 s) gives 2 steps, 17,18,19 and 27,28,29.
		int[][] steps = { { 20, 10, 0 }, { 40, 20, 0 }, { 60, 30, 0 }, { 80, 40, 0 }, { 100, 50, 0 },
				{ 50, 50, 50 }, { 0, 50, 100 }, { 7, 8, 9 }, { 17, 18, 19 }, { 27, 28, 29 } };
		// The second call must return the same steps as the first; by then steps.txt has already
		// been written.
		for (int call = 0; call < 2; call++) {
			Queue<int[]> queue = new AnalysisLightFile2(file.getPath(), "steps.txt").loadAnalysisFile();
			assertArrayEquals(steps, queue.toArray(new int[0][]));
		}
		// The steps are written under .tintin in external storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(), ".tintin/steps.txt").length() > 0);
		// the song's reader takes each end time in ms the same way
		List<Integer> ends = new ArrayList<>();
		// Each cue's first element is its end time in ms: 00:01:00 becomes 1000, 00:01:40 becomes
		// 1400, 00:01:41 becomes 1410 and 01:00:00 becomes 60000.
		for (int[] cue : new AnalysisLightFile(file.getPath()).analysis()) {
			ends.add(cue[0]);
		}
		assertEquals(Arrays.asList(1000, 1400, 1410, 60000), ends);
	}

	@Test
	public void lightFileCheckTakesTheShippedFileAndRefusesALineWithoutColour() throws IOException {
		File shipped = File.createTempFile("shipped", ".txt");
		// The asset is copied to a temp file because checkFileFormat takes a File.
		Files.copy(app.getAssets().open("beautifulsoup.txt"), shipped.toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		assertTrue(CheckLightFileUtil.checkFileFormat(shipped));
		// One line with times but no R, G and B values makes the whole file fail.
		assertFalse(CheckLightFileUtil.checkFileFormat(
				lightFile("00:00:00 00:00:05 R:255 G:0 B:0", "00:00:05 00:00:10")));
	}
}
