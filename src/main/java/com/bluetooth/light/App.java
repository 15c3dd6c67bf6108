/*
 * App is the application object that holds light-wide state: the ConnectionManager, the current
 * device, the on/off and white-mode flags and the ignore-address settings. It also builds the
 * command frames for the lights. Colour frames go through ConnectionManager.writeBrightAndColor to
 * reconnect_devices, and timer frames go to each device in ConnectionManager.connected_devices.
 * The static writeControl flag paces colour writes. setLightRgb clears it after sending, and
 * DeviceHandler sets it again on MESSAGE_WRITE_COMPLETE. mConnectionManager stays null until
 * onCreate runs.
 */
package com.bluetooth.light;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

import com.drasanex.blue.SDK.ConnectionManager;
import com.drasanex.blue.SDK.Constant;
import com.drasanex.blue.SDK.DrasanexDevice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class App extends Application {
	public static final boolean DEBUG = false; //屏蔽log
	//用于控制setLightRgb的发送频率
	//值为TRUE 说明可以发送指令
	private static boolean writeControl = true;
	/**
	 * Static map shared by the whole process and passed whole to writeBrightAndColor on every
	 * colour write; App itself only reads it.
	 */
	public static Map<String, Boolean> reconnect_devices = new HashMap<String, Boolean>();
	private ConnectionManager mConnectionManager;   
	/**
	 * Handed to ConnectionManager in onCreate, so SDK messages such as MESSAGE_WRITE_COMPLETE
	 * arrive here.
	 */
	private final DeviceHandler mDeviceHandler = new DeviceHandler(this);
	private DrasanexDevice currentDrasanexDevice;     //当前连接的灯
	private boolean isOff = false;                    //是否关灯
	private String ignoreAddress = "";
	private boolean ignoreAllAddress = false;
	private boolean isWhite = false;
	private static final String TAG = "APP";
	@Override
	public void onCreate() {
		super.onCreate();
		mConnectionManager = ConnectionManager.getInstance(this, mDeviceHandler);
	}
	 
	/**
	 * Static nested class with an empty constructor, so it keeps no reference to App and only
	 * touches the static writeControl.
	 */
	private static class DeviceHandler extends Handler {
		public DeviceHandler(App lightApp) {
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constant.MESSAGE_WRITE_COMPLETE:
				// 允许再次发送指令
				writeControl = true;
				break;
			default:
				break;
			}
		}
	}

	public String getIgnoreAddress() {
		return ignoreAddress;
	}

	public void setIgnoreAddress(String address) {
		ignoreAddress = address;
	}

	public boolean isIgnoreAllAddress() {
		return ignoreAllAddress;
	}

	public void setIgnoreAllAddress(boolean ignoreAllAddress) {
		this.ignoreAllAddress = ignoreAllAddress;
	}

	public DrasanexDevice getCurrentConnectDrasanexDevice() {
		return currentDrasanexDevice;
	}

	public void setCurrentConnectDrasanexDevice(
			DrasanexDevice currentConnectDrasanexDevice) {
		this.currentDrasanexDevice = currentConnectDrasanexDevice;
	}

	public boolean isWhite() {
		return isWhite;
	}

	public void setWhite(boolean isWhite) {
		this.isWhite = isWhite;
	}

	public ConnectionManager getConnectionManager() {
		return mConnectionManager;
	}

	public boolean isOff() {
		return isOff;
	}

	public void setOff(boolean isOff) {
		this.isOff = isOff;
	}

	/**
	 * Writes are throttled only while the light is on: each sent frame clears writeControl and the
	 * next call just sets it again without sending, so at most every other call goes out unless
	 * MESSAGE_WRITE_COMPLETE re-enables sending in between. While off, every call is written.
	 */
	public void setLightRgb(int r, int g, int b, int w) {
		if (isOff()) {
			byte[] value = new byte[] { 0x0F, (byte) r, (byte) g, (byte) b,
					(byte) w };
			mConnectionManager.writeBrightAndColor(reconnect_devices, value);
		} else {
			if (writeControl) {
				byte[] value = new byte[] { 0x0F, (byte) r, (byte) g, (byte) b,
						(byte) w };
				mConnectionManager.writeBrightAndColor(reconnect_devices, value);
				writeControl = false;
			} else {
				writeControl = true;
			}
		}
	}

	// 获取灯的颜色特征
	public void getLightRgb(DrasanexDevice drasanexDevice) {
		drasanexDevice.getCharacteristic(Constant.CONCOX_COLORCHANGE);
	}

	/**
	 * 设置灯的定时器
	 * 
	 * 写入：type，time（hour*60+minutes，低字节在前），bright
	 * 
	 * @param hour
	 * @param minutes
	 * @param type
	 * @param bright
	 */
	public void setLightTimer(int hour, int minutes, int type, int bright) {

		// Minutes since midnight, for example 1:30 gives 90; the cast keeps only the low 16 bits.
		short time = (short) (hour * 60 + minutes);

		byte[] total_time = new byte[2];
		total_time = putShort(total_time, time, 0);
		
		// putShort stored the high byte first, so taking index 1 then 0 sends the low byte first:
		// type, 90 and 30 give {type, 0x5A, 0x00, bright}.
		byte[] value = new byte[] { (byte) type,total_time[1],total_time[0],(byte)bright};
		// The static list from ConnectionManager is walked by index, and each device gets the same
		// four bytes.
		List<DrasanexDevice> tmpDevices = ConnectionManager.connected_devices;
		for (int i = 0; i < tmpDevices.size(); i++) {
			tmpDevices.get(i).write(Constant.CONCOX_TIMER, value);
		}
	}

	/**
	 * Writes x big-endian into bb at index and index+1 and returns the same array.
	 */
	private byte[] putShort(byte[] bb, short x, int index) {
		bb[index + 0] = (byte) (x >> 8);
		bb[index + 1] = (byte) (x >> 0);
		return bb;
	}
}
