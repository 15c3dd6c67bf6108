package com.drasanex.blue.SDK;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's Bluetooth LE layer: scans for lights, keeps one DrasanexDevice per address and writes
 * to the connected ones. Scan start and end and each light found are broadcast.
 */
public class ConnectionManager {

	/** A scan ends by itself after this long. */
	private static final long SCAN_PERIOD = 10000;

	/** The lights that are connected now, services discovered. */
	public static List<DrasanexDevice> connected_devices = new CopyOnWriteArrayList<DrasanexDevice>();

	private static ConnectionManager instance;

	private final Context context;
	private final Handler handler;
	private final BluetoothAdapter adapter;
	private final Handler scanHandler = new Handler(Looper.getMainLooper());
	private final Map<String, DrasanexDevice> devices = new ConcurrentHashMap<String, DrasanexDevice>();
	/** Addresses already broadcast in the running scan. */
	private final Set<String> foundInScan = new HashSet<String>();
	private boolean scanning;

	private ConnectionManager(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		BluetoothManager btManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		adapter = btManager.getAdapter();
	}

	/**
	 * The one instance of the application. A new application (its process restarted) gets a new
	 * one, and the lights of the old one are forgotten.
	 */
	public static synchronized ConnectionManager getInstance(Context context, Handler handler) {
		Context appContext = context.getApplicationContext();
		if (instance == null || instance.context != appContext) {
			connected_devices.clear();
			DrasanexDevice.device_status.clear();
			instance = new ConnectionManager(appContext, handler);
		}
		return instance;
	}

	private final Runnable stopScan = new Runnable() {
		@Override
		public void run() {
			startLEScan(false);
		}
	};

	private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			String address = device.getAddress();
			synchronized (foundInScan) {
				if (!foundInScan.add(address)) {
					return;
				}
			}
			if (!devices.containsKey(address)) {
				devices.put(address, new DrasanexDevice(context, device, handler));
			}
			Intent intent = new Intent("com.drasanex.DEVICE_FOUND");
			intent.putExtra("device", device);
			context.sendBroadcast(intent);
		}
	};

	/**
	 * true starts a scan that stops by itself after SCAN_PERIOD, false stops it.
	 */
	public void startLEScan(boolean enable) {
		scanHandler.removeCallbacks(stopScan);
		if (enable) {
			if (adapter == null || !adapter.isEnabled()) {
				return;
			}
			synchronized (foundInScan) {
				foundInScan.clear();
			}
			if (scanning) {
				adapter.stopLeScan(scanCallback);
			}
			scanning = adapter.startLeScan(scanCallback);
			if (scanning) {
				scanHandler.postDelayed(stopScan, SCAN_PERIOD);
			}
		} else {
			if (scanning && adapter != null) {
				adapter.stopLeScan(scanCallback);
			}
			scanning = false;
		}
		Intent intent = new Intent("com.drasanex.SCANLE");
		intent.putExtra("isscanning", scanning);
		context.sendBroadcast(intent);
	}

	public DrasanexDevice getDevice(String address) {
		return address == null ? null : devices.get(address);
	}

	/**
	 * Writes the frame to each connected light that the map holds with false (under control; true
	 * marks a light that was lost).
	 */
	public void writeBrightAndColor(Map<String, Boolean> lights, byte[] value) {
		for (Map.Entry<String, Boolean> entry : lights.entrySet()) {
			DrasanexDevice device = devices.get(entry.getKey());
			if (!entry.getValue() && device != null && device.isConnected()) {
				device.write(Constant.CONCOX_COLORCHANGE, value);
			}
		}
	}

	public void disconnectAll() {
		for (DrasanexDevice device : devices.values()) {
			device.disconnect();
		}
	}
}
