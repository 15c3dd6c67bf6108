/*
 * Stand-in for a Bluetooth LE light (a device, which can't be had here), over Robolectric's
 * Bluetooth shadows. It has an address, a name and an RSSI, comes in range of a running scan,
 * answers connections (or, made silent, never answers), offers the light's service 00001895 with
 * the characteristics 2a91, 2a92 and 2a93 (read and write), and keeps the last bytes it was sent.
 */
package com.bluetooth.light.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.UUID;

public class StubLight {

	private final String address;
	private final BluetoothAdapter adapter;
	private final BluetoothDevice device;
	private final BluetoothGattService service;
	private BluetoothGatt gatt;
	private int rssi = -50;

	public StubLight(BluetoothAdapter adapter, String address, String name, final boolean answers) {
		this.adapter = adapter;
		this.address = address;
		device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		service = new BluetoothGattService(uuid("1895"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		for (String c : new String[] { "2a91", "2a92", "2a93" }) {
			BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid(c),
					BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
					BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
			characteristic.setValue(new byte[] { 0x0F, 0, 0, 0, 0 });
			service.addCharacteristic(characteristic);
		}
		shadowOf(device).setGattConnectionInterceptor(g -> {
			gatt = g;
			if (answers) {
				shadowOf(g).addDiscoverableService(service);
				shadowOf(g).setRssi(rssi);
				shadowOf(g).notifyConnection(StubLight.this.address);
			}
		});
	}

	private static UUID uuid(String shortUuid) {
		return UUID.fromString("0000" + shortUuid + "-0000-1000-8000-00805f9b34fb");
	}

	/** The light is seen by every scan that is running. */
	public void comeInRange() {
		for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
			callback.onLeScan(device, rssi, new byte[0]);
		}
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
		if (gatt != null) {
			shadowOf(gatt).setRssi(rssi);
		}
	}

	/** The light drops the connection by itself (out of range, power lost). */
	public void drop() {
		shadowOf(gatt).notifyDisconnection(address);
	}

	public boolean isConnected() {
		return gatt != null && shadowOf(gatt).isConnected();
	}

	/** The last bytes written to the light, or null. */
	public byte[] lastSent() {
		return gatt == null ? null : shadowOf(gatt).getLatestWrittenBytes();
	}
}
