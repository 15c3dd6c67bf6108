/*
 * The start: MainActivity launched by Robolectric as the launcher starts it, with the host's part
 * done (AndroidHost), the update server's stand-in running and a stand-in light in range; it
 * prints what the screen then shows. Run it with: mvn -q test -Dtest=AppStart
 */
package com.bluetooth.light.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.bluetooth.light.MainActivity;
import com.bluetooth.light.R;
import com.bluetooth.light.adapter.FuncItem;
import com.drasanex.blue.SDK.DrasanexDevice;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		HttpServer server = UpdateServer.start(8765, new File("stubs/update/version.txt"));
		try {
			Application app = RuntimeEnvironment.getApplication();
			BluetoothAdapter adapter = AndroidHost.start(app);
			StubLight light = new StubLight(adapter, "C4:BE:84:00:00:01", "Desk light", true);
			Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
			light.comeInRange();
			shadowOf(Looper.getMainLooper()).idle();

			System.out.println("top bar:   " + text(activity, R.id.device_name) + "  " + text(activity, R.id.system_time));
			ListView lights = (ListView) activity.findViewById(R.id.lightList);
			for (int i = 0; i < lights.getCount(); i++) {
				DrasanexDevice device = (DrasanexDevice) lights.getItemAtPosition(i);
				System.out.println("light:     " + device.getName() + " (" + device.getAddress() + ")"
						+ (device.isConnected() ? " connected" : ""));
			}
			ListView functions = (ListView) activity.findViewById(R.id.funcList);
			for (int i = 0; i < functions.getCount(); i++) {
				System.out.println("function:  " + ((FuncItem) functions.getItemAtPosition(i)).getName());
			}
			System.out.println("version:   " + text(activity, R.id.text_version));
		} finally {
			server.stop(0);
		}
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
