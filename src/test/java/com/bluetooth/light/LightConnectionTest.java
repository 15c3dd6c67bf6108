package com.bluetooth.light;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bluetooth.light.dao.DatabaseHelper;
import com.bluetooth.light.stubs.StubLight;
import com.drasanex.blue.SDK.Constant;
import com.drasanex.blue.SDK.DrasanexDevice;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

public class LightConnectionTest extends AppTestBase {

	private static final String OTHER = "C4:BE:84:00:00:02";

	private ListView list() {
		return view(R.id.lightList);
	}

	private String topName() {
		return ((TextView) view(R.id.device_name)).getText().toString();
	}

	@Test
	public void foundLightIsListedAndSavedUnderItsKeptName() {
		launch();
		StubLight other = new StubLight(adapter, OTHER, "Radio name", true);
		DatabaseHelper db = new DatabaseHelper(app);
		light.comeInRange();
		idle();
		// The name "Bedroom" is saved to the database, and only then is the in-memory device
		// renamed back to "Desk light". The check after the refresh can then tell whether the row
		// takes its name from the database or from the device object.
		DrasanexDevice kept = (DrasanexDevice) list().getItemAtPosition(0);
		kept.setName("Bedroom");
		db.update(kept);
		kept.setName("Desk light");
		other.comeInRange();
		idle();
		assertEquals(2, list().getCount());
		// Two rows and two stored records, so each found light is stored once.
		assertEquals(2, db.getCount());
		// No name was ever saved for the second light, so it is stored under the name it came into
		// range with.
		assertEquals("Radio name", db.findByAddress((DrasanexDevice) list().getItemAtPosition(1)).getName());

		// the next scan (refresh) finds the first light again under the name kept for it
		activity.onClick(view(R.id.refresh));
		// After the refresh the first light is found again. Its row shows "Bedroom" from the
		// database, and the record count stays at 2, so the rescan adds no duplicate.
		light.comeInRange();
		idle();
		assertEquals("Bedroom", ((DrasanexDevice) list().getItemAtPosition(0)).getName());
		assertEquals(2, db.getCount());
	}

	@Test
	public void lastUsedLightConnectsAtOnceAndScanEndHidesProgress() {
		// Putting ADDRESS under "address_value" before launch makes it the last used light, which
		// is expected to connect as soon as it is found, with no row tapped.
		app.getSharedPreferences("device_info", Context.MODE_PRIVATE).edit().putString("address_value", ADDRESS).commit();
		launch();
		light.comeInRange();
		idle();
		assertTrue(light.isConnected());
		assertEquals("Desk light", topName());
		// Ten seconds of looper time are run so the scan reaches its end, after which the scanning
		// progress bar must be GONE.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertEquals(View.GONE, view(R.id.pb_scanning).getVisibility());
	}

	@Test
	public void rowConnectsAndDisconnects() {
		launchConnected();
		View row = list().getChildAt(0);
		assertTrue(light.isConnected());
		assertTrue(((CheckBox) row.findViewById(R.id.statusBtn)).isChecked());
		assertEquals("Desk light", topName());
		assertTrue(page() instanceof LightColorFragment);

		// Tapping the connected row disconnects it; the top bar falls back to "virtual bulbs" and
		// the page to MainLogoFragment.
		clickRow(0);
		assertFalse(light.isConnected());
		assertFalse(((CheckBox) row.findViewById(R.id.selCb)).isChecked());
		assertEquals("virtual bulbs", topName());
		assertTrue(page() instanceof MainLogoFragment);
	}

	@Test
	public void silentLightTimesOutAfterTenSeconds() throws InterruptedException {
		// Swaps in a light built with false as its last argument, which this test expects never to
		// complete the connection.
		light = new StubLight(adapter, ADDRESS, "Desk light", false);
		launch();
		light.comeInRange();
		idle();
		clickRow(0);
		View row = list().getChildAt(0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.connectedState).getVisibility());
		// Waits 10.5 s of real time, just past the ten seconds, then lets the timeout's work reach
		// the row, the checkbox and the toast.
		Thread.sleep(10500);
		idle();
		assertEquals(View.GONE, row.findViewById(R.id.connectedState).getVisibility());
		assertFalse(((CheckBox) row.findViewById(R.id.selCb)).isChecked());
		assertEquals(activity.getString(R.string.connect_timeout), ShadowToast.getTextOfLatestToast());
	}

	/** Two lights in range, both connected with Connect all; returns the second. */
	private StubLight launchAndConnectAll() {
		// Both lights come into range before a single idle, so both rows exist by the time Connect
		// all is clicked.
		launch();
		StubLight other = new StubLight(adapter, OTHER, "Porch", true);
		light.comeInRange();
		other.comeInRange();
		idle();
		activity.onClick(view(R.id.all_conn));
		idle();
		return other;
	}

	@Test
	public void connectAllAllOffAndRefresh() throws InterruptedException {
		StubLight other = launchAndConnectAll();
		assertTrue(light.isConnected() && other.isConnected());

		activity.onClick(view(R.id.all_off));
		idle();
		// The sleep and the second idle give the disconnects started by All off time to finish;
		// after them no LE scan callback is left registered.
		Thread.sleep(300);
		idle();
		assertFalse(light.isConnected() || other.isConnected());
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

		// The first row is tapped and a refresh started; afterwards the list holds just that
		// light, and a scan is registered again.
		clickRow(0);
		activity.onClick(view(R.id.refresh));
		idle();
		assertEquals(1, list().getCount());
		assertEquals(ADDRESS, ((DrasanexDevice) list().getItemAtPosition(0)).getAddress());
		assertFalse(shadowOf(adapter).getLeScanCallbacks().isEmpty());
	}

	@Test
	public void scrolledRowConnectsItsOwnLightAndConnectAllReachesOffScreenRows() {
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // scrolled by a finger
		launch();
		List<StubLight> lights = new ArrayList<>(Arrays.asList(light));
		// Nine more lights, at addresses ending 02 to 10, make ten with the default light, which
		// is more than the list shows at once.
		for (int i = 2; i <= 10; i++) {
			lights.add(new StubLight(adapter, String.format("C4:BE:84:00:00:%02d", i), "Light " + i, true));
		}
		for (StubLight l : lights) {
			l.comeInRange();
		}
		idle();
		// Scrolling by a full list height pushes the first rows off screen, so the row views get
		// recycled for later items.
		list().scrollListBy(list().getHeight());
		idle();
		assertTrue(list().getFirstVisiblePosition() > 1);

		// the recycled row now showing the last light connects that light
		clickRow(9);
		// Only light 9 may be connected, which shows that the recycled row acts on the item it now
		// shows and not on the one it was first built for.
		for (int i = 0; i < 10; i++) {
			assertEquals("light " + i, i == 9, lights.get(i).isConnected());
		}

		// Connect all must also reach the rows that are off screen, so all ten lights end up
		// connected.
		activity.onClick(view(R.id.all_conn));
		idle();
		for (int i = 0; i < 10; i++) {
			assertTrue("light " + i, lights.get(i).isConnected());
		}
	}

	@Test
	public void lostLightIsReconnectedByLightService() throws InterruptedException {
		launchConnected();
		light.drop();
		idle();
		assertFalse(light.isConnected());
		// After the drop, 400 ms of real time are allowed for LightService to connect the light
		// again, and the top bar shows its name once more.
		Thread.sleep(400);
		idle();
		assertTrue(light.isConnected());
		assertEquals("Desk light", topName());
	}

	@Test
	public void setLightRgbReachesEveryConnectedLightThrottled() {
		StubLight other = launchAndConnectAll();
		app.setLightRgb(1, 2, 3, 4);
		assertArrayEquals(bytes(0x0F, 1, 2, 3, 4), light.lastSent());
		assertArrayEquals(bytes(0x0F, 1, 2, 3, 4), other.lastSent());
		// Writes that come too close together are held back. After 9 and then 8, the light shows
		// 8, and 7, sent before the looper has run, leaves it at 8. Once idle() has run, 6 goes
		// out at once.
		app.setLightRgb(9, 9, 9, 9);
		app.setLightRgb(8, 8, 8, 8);
		assertArrayEquals(bytes(0x0F, 8, 8, 8, 8), light.lastSent());
		app.setLightRgb(7, 7, 7, 7);
		assertArrayEquals(bytes(0x0F, 8, 8, 8, 8), light.lastSent());
		idle();
		app.setLightRgb(6, 6, 6, 6);
		assertArrayEquals(bytes(0x0F, 6, 6, 6, 6), light.lastSent());

		// a light marked lost (true) is not written to
		App.reconnect_devices.put(OTHER, true);
		idle();
		app.setLightRgb(5, 5, 5, 5);
		assertArrayEquals(bytes(0x0F, 5, 5, 5, 5), light.lastSent());
		assertArrayEquals(bytes(0x0F, 6, 6, 6, 6), other.lastSent());

		// The timer is 7*60+30 = 450 minutes = 0x01C2, sent low byte then high byte (0xC2, 0x01)
		// followed by mode 1. It reaches OTHER even though that light is marked lost.
		app.setLightTimer(7, 30, 0, 1);
		assertArrayEquals(bytes(0, 0xC2, 0x01, 1), other.lastSent());
	}

	@Test
	public void getLightRgbBringsTheValueToAppsHandler() {
		launchConnected();
		// The colour is written while the app is marked off. Reading it back then brings the full
		// bytes 0F 10 20 30 0 to the app's handler as a MESSAGE_CHARACTERISTIC_VALUE message
		// tagged with CONCOX_COLORCHANGE.
		app.setOff(true);
		app.setLightRgb(10, 20, 30, 0);
		idle();
		app.getLightRgb(app.getConnectionManager().getDevice(ADDRESS));
		Message msg = queued(Constant.MESSAGE_CHARACTERISTIC_VALUE).get(0);
		assertEquals(Constant.CONCOX_COLORCHANGE, msg.getData().getString(Constant.EXTRA_CHARACTERISTIC_UUID));
		assertArrayEquals(bytes(0x0F, 10, 20, 30, 0), msg.getData().getByteArray(Constant.EXTRA_VALUE));
	}

	@Test
	public void topBarLightIconSwitchesWhiteAndOff() {
		launchConnected();
		View icon = view(R.id.light_state_btn);
		assertEquals(View.VISIBLE, icon.getVisibility());
		// The first tap sends all zeros and marks the app off; the second sends 0,0,0,255, with
		// only the fourth channel at full, and clears the off mark.
		icon.performClick();
		idle();
		assertArrayEquals(bytes(0x0F, 0, 0, 0, 0), light.lastSent());
		assertTrue(app.isOff());
		icon.performClick();
		idle();
		assertArrayEquals(bytes(0x0F, 0, 0, 0, 255), light.lastSent());
		assertFalse(app.isOff());
	}
}
