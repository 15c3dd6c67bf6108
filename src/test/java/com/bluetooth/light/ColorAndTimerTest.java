package com.bluetooth.light;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.bluetooth.light.widget.SeekBar;
import com.bluetooth.light.widget.WheelView;
import com.drasanex.blue.SDK.Constant;

import org.junit.Test;

import java.util.Calendar;

public class ColorAndTimerTest extends AppTestBase {

	private void touchRing(int dx, int dy) {
		touch(dx, dy);
		idle();
	}

	/** A touch of the ring at that offset from its centre, the looper not run after it. */
	private void touch(int dx, int dy) {
		View root = page().getView();
		AbsoluteLayout.LayoutParams ring = (AbsoluteLayout.LayoutParams) view(R.id.circle_bg).getLayoutParams();
		int cx = ((AbsoluteLayout.LayoutParams) view(R.id.iv_circle_picker).getLayoutParams()).x;
		int cy = cx + ring.y - ring.x;
		root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx + dx, cy + dy, 0));
	}

	private static int color(View v) {
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	private void assertScreen(int expected) {
		assertEquals(expected, color(page().getView()));
		assertEquals(expected, color(activity.getSupportFragmentManager().findFragmentById(R.id.main_top).getView()));
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	@Test
	public void ringTouchSendsHueAndColoursPageAndTopBar() throws InterruptedException {
		launchConnected();
		touchRing(100, 0); // angle 0: red
		assertArrayEquals(bytes(0x0F, 255, 0, 0, 0), light.lastSent());
		assertScreen(0xFF990000); // shown at the clamped brightness 0.6
		// on release the colour is sent once more, at the slider's brightness, not the screen's
		page().getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		Thread.sleep(200);
		idle();
		assertArrayEquals(bytes(0x0F, 255, 0, 0, 0), light.lastSent());
		touchRing(-60, 104); // 120 degrees (down-left): blue
		assertArrayEquals(bytes(0x0F, 0, 0, 255, 0), light.lastSent());
		assertScreen(0xFF000099);
		View picker = view(R.id.iv_circle_picker);
		int[] bluePicker = { picker.getLeft(), picker.getTop() };
		touchRing(60, -104); // -60 degrees (up-right) wraps to 300: yellow
		assertArrayEquals(bytes(0x0F, 255, 255, 0, 0), light.lastSent());
		assertScreen(0xFF999900);

		// a colour set from outside puts the picker where a touch of that hue puts it
		((LightColorFragment) page()).setColor(0xFF0000FF);
		assertArrayEquals(bluePicker, new int[] { picker.getLeft(), picker.getTop() });
		assertScreen(0xFF0000FF);
	}

	@Test
	public void sliderScalesTheColourAndClampsWhatIsShown() {
		launchConnected();
		touchRing(-60, 104);
		((SeekBar) view(R.id.lightseekBar)).setProgress(25);
		idle();
		assertArrayEquals(bytes(0x0F, 0, 0, 25, 0), light.lastSent());
		assertScreen(0xFF000033); // 25/255 is shown at no less than 0.2
		assertEquals("Brightness 9%", text(R.id.lightness_text));
	}

	@Test
	public void brightnessLabelTapSwitchesOffAndBack() {
		launchConnected();
		touchRing(100, 0);
		view(R.id.lightness_text).performClick();
		idle();
		assertArrayEquals(bytes(0x0F, 0, 0, 0, 0), light.lastSent());
		assertEquals("Brightness off", text(R.id.lightness_text));
		assertTrue(app.isOff());
		view(R.id.lightness_text).performClick();
		idle();
		assertArrayEquals(bytes(0x0F, 255, 0, 0, 0), light.lastSent());
		assertEquals("Brightness 100%", text(R.id.lightness_text));
		assertFalse(app.isOff());

		// off and on again before the light has answered the last colour: still the full colour
		touch(100, 0);
		view(R.id.lightness_text).performClick();
		view(R.id.lightness_text).performClick();
		idle();
		assertArrayEquals(bytes(0x0F, 255, 0, 0, 0), light.lastSent());
	}

	@Test
	public void rssiTimerShowsSignalPercentAndIcon() throws InterruptedException {
		launchConnected();
		light.setRssi(-30); // above -40 dBm: capped at 100%
		Thread.sleep(700); // the reads come every 500 ms
		idle();
		assertEquals("Signal 100%", text(R.id.signal_text));
		assertEquals(R.drawable.signal_logo80, shadowOf(view(R.id.image_signal).getBackground()).getCreatedFromResId());
		light.setRssi(-75);
		Thread.sleep(700);
		idle();
		assertEquals("Signal 50%", text(R.id.signal_text));
		assertEquals(R.drawable.signal_logo30, shadowOf(view(R.id.image_signal).getBackground()).getCreatedFromResId());
	}

	private WheelView wheel(int i) {
		return (WheelView) ((ViewGroup) view(R.id.timepicker_self)).getChildAt(i);
	}

	/**
	 * Drags the hour wheel, then the minute wheel, to the time: k items up moves k forward. Each
	 * wheel moved sends the timer once (one write answered), and no zero timer before it.
	 */
	private void pick(int[] time) {
		float item = 40 * activity.getResources().getDisplayMetrics().density;
		for (int i = 0; i < 2; i++) {
			WheelView w = wheel(i);
			int moved = time[i] == w.getCurrentItem() ? 0 : 1;
			float y = 300 - (time[i] - w.getCurrentItem()) * item;
			w.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
			w.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
			w.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
			assertEquals(moved, queued(Constant.MESSAGE_WRITE_COMPLETE).size());
			idle();
		}
	}

	private void assertTimerSent(int minutes, int mode) {
		assertArrayEquals(bytes(0, minutes & 0xFF, minutes >> 8, mode), light.lastSent());
	}

	@Test
	public void timerSendsCountdownToPickedTimeSwitchReopenAndCancel() throws InterruptedException {
		launchConnected();
		openFunction(1);
		assertEquals(View.INVISIBLE, view(R.id.time_layout).getVisibility());
		int h = wheel(0).getCurrentItem(), m = wheel(1).getCurrentItem();
		int second = Calendar.getInstance().get(Calendar.SECOND);
		if (second > 50) { // no minute boundary within the test
			Thread.sleep((61 - second) * 1000L);
		}
		Calendar c = Calendar.getInstance();
		int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);

		// each pick sends the minutes to the picked time's next occurrence
		int up = Math.min(h + 3, 23), down = Math.max(h - 2, 0), m2 = m > 0 ? m / 2 : 30;
		int minutes = -1;
		for (int[] t : new int[][] { { up, m }, { down, m }, { down, m2 }, { h, m2 }, { h, Math.min(m + 5, 59) }, { up, m2 } }) {
			int left = ((t[0] * 60 + t[1] - now) % 1440 + 1440) % 1440;
			if (left > 0) { // the current time itself is ignored
				pick(t);
				assertTimerSent(minutes = left, 1);
			}
		}
		assertEquals(View.VISIBLE, view(R.id.time_layout).getVisibility());
		SharedPreferences prefs = app.getSharedPreferences("time_control_info", 0);
		assertEquals(up, prefs.getInt("save_hour", -1));
		assertEquals(m2, prefs.getInt("save_minute", -1));
		assertEquals(minutes, prefs.getInt("set_hour", -1) * 60 + prefs.getInt("set_minute", -1));
		assertEquals(System.currentTimeMillis() + minutes * 60000L, prefs.getLong("save_timestamp", 0), 5000);

		// back from another page (which sent a scene) the timer is shown and sent again
		openFunction(2);
		view(R.id.read_icon).performClick();
		assertArrayEquals(bytes(0x0F, 0, 0, 0, 255), light.lastSent());
		openFunction(1);
		assertEquals(View.VISIBLE, view(R.id.time_layout).getVisibility());
		assertTimerSent(minutes, 1);

		view(R.id.time_switch).performClick();
		idle();
		assertTimerSent(minutes, 2);
		assertEquals(2, prefs.getInt("set_mode", -1));

		view(R.id.button_cancel_time).performClick();
		idle();
		assertTimerSent(0, 0);
		assertEquals(View.INVISIBLE, view(R.id.time_layout).getVisibility());
		assertTrue(prefs.getAll().isEmpty());
	}
}
