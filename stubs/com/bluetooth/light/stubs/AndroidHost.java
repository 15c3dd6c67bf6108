/*
 * Stand-in for the host's part of Android under Robolectric, and no more: the Bluetooth adapter
 * switched on, the app's own LightService and MusicPlayService binders handed to bindService, and
 * the song's media info made known to Robolectric's MediaPlayer.
 */
package com.bluetooth.light.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.bluetooth.light.LightService;
import com.bluetooth.light.R;
import com.bluetooth.light.music.MusicPlayService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public final class AndroidHost {

	/** The app's own LightService, whose binder bindService hands on. */
	public static LightService lightService;

	/** The song's length as the player reports it. */
	public static final int SONG_MILLIS = 3000;

	private AndroidHost() {
	}

	/** Does the host's part; returns the adapter, now on. */
	public static BluetoothAdapter start(Application app) {
		BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		lightService = Robolectric.setupService(LightService.class);
		bind(app, lightService);
		bind(app, Robolectric.setupService(MusicPlayService.class));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
				+ R.raw.beautifulsoup), new ShadowMediaPlayer.MediaInfo(SONG_MILLIS, 0));
		return adapter;
	}

	private static void bind(Application app, Service service) {
		ComponentName name = new ComponentName(app, service.getClass());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name,
				service.onBind(null));
	}
}
