/*
 * Wraps one light found by ConnectionManager. connect opens a GATT client, and the callback marks
 * the light connected only after service discovery succeeds, adding it to
 * ConnectionManager.connected_devices and setting device_status. Reads and writes go through find,
 * which returns a characteristic only while connected, so calls made before then send
 * MESSAGE_REQUEST_FAILED to the handler. A disconnect or a failed discovery closes the client,
 * clears gatt and sets the status back to disconnected. gatt and connected are volatile and copied
 * into locals because the callback may change them on a thread other than the caller's.
 */
package com.drasanex.blue.SDK;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One light: its GATT connection and the characteristics of its Constant.CONCOX_SERVER service.
 * Connection changes and RSSI readings are broadcast; write completions, failed requests and read
 * values go to the manager's handler.
 */
public class DrasanexDevice {

	/**
	 * These are the values kept in device_status: 0 before a connect or after a drop, 1 while
	 * connect waits, and 2 once services are found.
	 */
	public static final int STATUS_DISCONNECTIONED = 0;
	public static final int STATUS_CONNECTING = 1;
	public static final int STATUS_CONNECTIONED = 2;

	/** Address to status, for every light found. */
	public static Map<String, Integer> device_status = new ConcurrentHashMap<String, Integer>();

	private final Context context;
	private final BluetoothDevice device;
	private final Handler handler;
	private String name;
	private volatile BluetoothGatt gatt;
	private volatile boolean connected;

	/**
	 * The constructor is package-private, so only classes of this package, such as
	 * ConnectionManager, create lights; each new object sets its address to disconnected in the
	 * shared map.
	 */
	DrasanexDevice(Context context, BluetoothDevice device, Handler handler) {
		this.context = context;
		this.device = device;
		this.handler = handler;
		this.name = device.getName();
		device_status.put(device.getAddress(), STATUS_DISCONNECTIONED);
	}

	public String getAddress() {
		return device.getAddress();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * Connects and discovers the services; the light counts as connected once they are found.
	 * A connection that is still pending is dropped and started again.
	 */
	public synchronized void connect(BluetoothAdapter adapter) {
		if (connected) {
			return;
		}
		if (gatt != null) {
			gatt.close();
			gatt = null;
		}
		device_status.put(getAddress(), STATUS_CONNECTING);
		// Passing false for autoConnect asks for a direct connection now rather than waiting for
		// the light to appear.
		BluetoothGatt newGatt = adapter.getRemoteDevice(getAddress()).connectGatt(context, false, callback);
		// The new client is stored only if the callback has not already stored one or marked the
		// light connected while connectGatt ran, since connect's lock does not cover the callback.
		if (gatt == null && !connected) {
			gatt = newGatt;
		}
	}

	public void disconnect() {
		// A local copy is used so that the callback clearing gatt between the check and the call
		// cannot cause a null dereference.
		BluetoothGatt g = gatt;
		if (g != null) {
			g.disconnect();
		}
	}

	/**
	 * The characteristic of the light's service, read at once: its value comes to the handler as
	 * Constant.MESSAGE_CHARACTERISTIC_VALUE.
	 */
	public BluetoothGattCharacteristic getCharacteristic(String uuid) {
		BluetoothGatt g = gatt;
		BluetoothGattCharacteristic characteristic = find(g, uuid);
		// find yields null whenever g is null, so g is only used here when non-null; a false
		// return from readCharacteristic means the read was not started.
		if (characteristic == null || !g.readCharacteristic(characteristic)) {
			handler.sendEmptyMessage(Constant.MESSAGE_REQUEST_FAILED);
		}
		return characteristic;
	}

	public void write(String uuid, byte[] value) {
		BluetoothGatt g = gatt;
		BluetoothGattCharacteristic characteristic = find(g, uuid);
		if (characteristic == null) {
			handler.sendEmptyMessage(Constant.MESSAGE_REQUEST_FAILED);
			return;
		}
		// Locking the characteristic keeps two writers from swapping the value between setValue
		// and writeCharacteristic.
		synchronized (characteristic) {
			characteristic.setValue(value);
			if (!g.writeCharacteristic(characteristic)) {
				handler.sendEmptyMessage(Constant.MESSAGE_REQUEST_FAILED);
			}
		}
	}

	/** The answer is broadcast as "com.drasanex.blue.REMOTERSSI". */
	public void readRemoteRSSI() {
		BluetoothGatt g = gatt;
		if (connected && g != null) {
			g.readRemoteRssi();
		}
	}

	private BluetoothGattCharacteristic find(BluetoothGatt g, String uuid) {
		// Services are only available after discovery, which is also when connected becomes true.
		if (!connected || g == null) {
			return null;
		}
		BluetoothGattService service = g.getService(UUID.fromString(Constant.CONCOX_SERVER));
		return service == null ? null : service.getCharacteristic(UUID.fromString(uuid));
	}

	private void broadcast(Intent intent) {
		intent.putExtra("address", getAddress());
		context.sendBroadcast(intent);
	}

	private final BluetoothGattCallback callback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				gatt = g;
				g.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// DEVICE_DISCONNECTED is sent only for a light whose services had been found; a
				// connect that failed before that point sends nothing.
				boolean wasConnected = connected;
				connected = false;
				gatt = null;
				// Closing frees the client; gatt is cleared first, so reads and writes after this
				// point report failure.
				g.close();
				ConnectionManager.connected_devices.remove(DrasanexDevice.this);
				device_status.put(getAddress(), STATUS_DISCONNECTIONED);
				if (wasConnected) {
					broadcast(new Intent("com.drasanex.blue.DEVICE_DISCONNECTED"));
				}
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				gatt = g;
				connected = true;
				// The check keeps the light listed only once if this runs again.
				if (!ConnectionManager.connected_devices.contains(DrasanexDevice.this)) {
					ConnectionManager.connected_devices.add(DrasanexDevice.this);
				}
				device_status.put(getAddress(), STATUS_CONNECTIONED);
				broadcast(new Intent("com.drasanex.blue.DEVICE_CONNECTED"));
			} else {
				// Disconnecting leads to the STATE_DISCONNECTED branch, which resets the status to
				// disconnected.
				g.disconnect();
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
			// The handler gets one message per finished write, and a failed write uses the same
			// code as a write that never started.
			handler.sendEmptyMessage(status == BluetoothGatt.GATT_SUCCESS
					? Constant.MESSAGE_WRITE_COMPLETE : Constant.MESSAGE_REQUEST_FAILED);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
			if (status != BluetoothGatt.GATT_SUCCESS) {
				handler.sendEmptyMessage(Constant.MESSAGE_REQUEST_FAILED);
				return;
			}
			Bundle data = new Bundle();
			data.putString(Constant.EXTRA_SERVICE_UUID, characteristic.getService().getUuid().toString());
			data.putString(Constant.EXTRA_CHARACTERISTIC_UUID, characteristic.getUuid().toString());
			data.putByteArray(Constant.EXTRA_VALUE, characteristic.getValue());
			Message msg = handler.obtainMessage(Constant.MESSAGE_CHARACTERISTIC_VALUE);
			msg.setData(data);
			handler.sendMessage(msg);
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
			// The reading goes out in the extra "result", beside the address that broadcast adds.
			broadcast(new Intent("com.drasanex.blue.REMOTERSSI").putExtra("result", rssi));
		}
	};
}
