package com.bluetooth.light;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.bluetooth.light.stubs.AndroidHost;
import com.bluetooth.light.stubs.StubLight;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The host's part done and one stand-in light; each test launches MainActivity itself. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static final String ADDRESS = "C4:BE:84:00:00:01";

	App app;
	BluetoothAdapter adapter;
	StubLight light;
	MainActivity activity;

	@Before
	public void startHost() {
		App.reconnect_devices.clear();
		ReflectionHelpers.setStaticField(App.class, "writeControl", true);
		app = (App) RuntimeEnvironment.getApplication();
		adapter = AndroidHost.start(app);
		light = new StubLight(adapter, ADDRESS, "Desk light", true);
	}

	/**
	 * The activity can't be destroyed (finishApp ends the JVM), so its timers go on: the lights
	 * are let go, so that no RSSI read or reconnect reaches the next test.
	 */
	@After
	public void letLightsGo() {
		app.setIgnoreAllAddress(true);
		app.getConnectionManager().disconnectAll();
		AndroidHost.lightService.cancelReconnectTaskTimer();
	}

	MainActivity launch() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	/** Launches with the light listed and connected from its row: the colour page is open. */
	MainActivity launchConnected() {
		launch();
		light.comeInRange();
		idle();
		clickRow(0);
		return activity;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	<T extends View> T view(int id) {
		return (T) activity.findViewById(id);
	}

	void clickRow(int position) {
		ListView list = view(R.id.lightList);
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		idle();
	}

	/**
	 * Robolectric, unlike Android, still delivers a broadcast sent before its receiver was
	 * unregistered, so the colour page's RSSI poll is stopped and drained before it is left.
	 */
	void openFunction(int position) {
		if (page() instanceof LightColorFragment) {
			ReflectionHelpers.callInstanceMethod(page(), "cancelLightRssiTimerTask");
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
		ListView list = view(R.id.funcList);
		list.performItemClick(list.getChildAt(position), position, position);
		idle();
	}

	Fragment page() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.main_logo);
	}

	/** The messages of this kind waiting in the main looper's queue, oldest first. */
	static List<Message> queued(int what) {
		List<Message> found = new ArrayList<>();
		for (Message msg = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); msg != null;
				msg = ReflectionHelpers.getField(msg, "next")) {
			if (msg.what == what) {
				found.add(msg);
			}
		}
		return found;
	}

	static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			b[i] = (byte) values[i];
		}
		return b;
	}
}
