/*
 * Binds each DrasanexDevice in the list to a row with a select box, a name, a status box and a
 * progress spinner, and turns the boxes into connect and disconnect calls. Listeners are attached
 * once per inflated row and read the device from the row's ViewHolder, which getView refreshes on
 * every bind. One Timer serves all rows, so starting a connect or any disconnect cancels the
 * pending timeout, whose expiry reaches the UI through TimeOutHandler. itemConnectStatus(View,
 * int) sets the row's look, and its disconnected branch also resets the main screen through
 * MainActivity.
 */
package com.bluetooth.light.adapter;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bluetooth.light.App;
import com.bluetooth.light.MainActivity;
import com.bluetooth.light.R;
import com.drasanex.blue.SDK.DrasanexDevice;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Lists Drasanex devices. Checking a row connects with a 10-second timeout, and unchecking
 * disconnects. A status change can be recorded by address and applied on the next getView for that
 * row.
 */
public class LightAdapter extends BaseAdapter {
	private static final int CONNECT_TIMEOUT_MILLIS = 1000 * 10;

	private MainActivity mMainActivity;
	private List<DrasanexDevice> mDevices;
	private BluetoothAdapter adapter;
	/**
	 * Only one timeout exists at a time; a second connect within ten seconds drops the first row's
	 * timeout.
	 */
	private Timer mTimerConnectTimeout;
	/**
	 * One pending status for a single address, set by itemConnectStatus(String, int) and cleared
	 * by getView once applied; a second record before the next bind replaces the first.
	 */
	private String itemAddress;
	private int itemStatus;
	private App mApp;

	/**
	 * Built with no looper argument while the adapter is constructed, so it handles messages on
	 * that thread.
	 */
	private TimeOutHandler timeOutHandler = new TimeOutHandler(this);

	public LightAdapter(MainActivity mainActivity, List<DrasanexDevice> devices) {
		mMainActivity = mainActivity;
		mDevices = devices;
		mApp = (App) mainActivity.getApplicationContext();
		BluetoothManager btManager = (BluetoothManager) mainActivity.getSystemService(Context.BLUETOOTH_SERVICE);
		adapter = btManager.getAdapter();
	}

	@Override
	public int getCount() {
		return mDevices.size();
	}

	@Override
	public DrasanexDevice getItem(int position) {
		return mDevices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final DrasanexDevice drasanexDevice = getItem(position);

		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mMainActivity).inflate(R.layout.list_light_item, null);
			holder = new ViewHolder();

			holder.cbSelected = convertView.findViewById(R.id.selCb);
			holder.txtName = convertView.findViewById(R.id.devicename);
			holder.cbStatus = convertView.findViewById(R.id.statusBtn);
			holder.pbConnecting = convertView.findViewById(R.id.connectedState);

			convertView.setTag(holder);

			final View view = convertView;
			holder.cbSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// the light the row shows now: a recycled row once showed another one
					DrasanexDevice drasanexDevice = ((ViewHolder) view.getTag()).device;
					if (isChecked) {
						if (!drasanexDevice.isConnected()) {
							drasanexDevice.connect(adapter);
							// The timeout starts before the row shows the spinner; whether the
							// connect failed is checked only when it fires.
							connectTimeout(view, drasanexDevice.getAddress());
							itemConnectStatus(view, DrasanexDevice.STATUS_CONNECTING);
						} else {
							itemConnectStatus(view, DrasanexDevice.STATUS_CONNECTIONED);
						}
					} else {
						disconnectOper(drasanexDevice, view);
					}
				}
			});
			// Only unchecking acts here; checking the status box does nothing by itself.
			holder.cbStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (!isChecked) {
						disconnectOper(((ViewHolder) view.getTag()).device, view);
					} 
				}
			});

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind so the listeners of a reused row act on the device it now shows.
		holder.device = drasanexDevice;
		
		if (drasanexDevice != null) {
			holder.txtName.setText(drasanexDevice.getName());
		}

		//按mac地址修改 ui的显示状态。
		if (drasanexDevice.getAddress().equals(itemAddress) ) {
			itemConnectStatus(convertView, itemStatus);
			itemAddress = "";
		}

		return convertView;
	}

	private void disconnectOper(DrasanexDevice drasanexDevice, View view) {
		cancelConnectTimeout();
		if (drasanexDevice != null) {
			String address = drasanexDevice.getAddress();
			if (drasanexDevice.isConnected()) {
				drasanexDevice.disconnect();
				// The address stays in App.reconnect_devices when all addresses are ignored or it
				// matches the ignored address.
				if(!mApp.isIgnoreAllAddress() && !drasanexDevice.getAddress().equals(mApp.getIgnoreAddress())) {
					App.reconnect_devices.remove(address);
				}
			}
			// Runs even for a device that was not connected, so the row always ends in the
			// disconnected look.
			itemConnectStatus(view, DrasanexDevice.STATUS_DISCONNECTIONED);
		}
	}

	static class ViewHolder {
		DrasanexDevice device;
		CheckBox cbSelected;
		TextView txtName;
		CheckBox cbStatus;
		ProgressBar pbConnecting;
	}

	// 查找MAC 地址，如果没有找到会返回 -1
	public int itemPosition(String address) {
		int position = -1;
		// Returns the first match; null entries are skipped.
		for (int i = 0; i < mDevices.size(); i++) {
			DrasanexDevice device = mDevices.get(i);
			if (null != device && device.getAddress().equals(address)) {
				position = i;
				break;
			}
		}
		return position;
	}

	//让各项UI状态 发生改变前 进行一个记录，在刷新时能找到正确的item
	public void itemConnectStatus(String address, int status) {
		itemAddress = address;
		itemStatus = status;
	}

	/**
	 * A null view is ignored and a status other than the three below changes nothing. setChecked
	 * fires a row's listeners only when a box's state changes, so unchecking selCb here runs its
	 * listener, which calls disconnectOper again.
	 */
	public void itemConnectStatus(View view, int status) {
		if (null != view) {
			CheckBox cbStatus = view.findViewById(R.id.statusBtn);
			CheckBox cb = view.findViewById(R.id.selCb);
			ProgressBar pbConnecting = view.findViewById(R.id.connectedState);

			if (status == DrasanexDevice.STATUS_CONNECTING) {
				cb.setVisibility(View.GONE);
				pbConnecting.setVisibility(View.VISIBLE);
				cb.setChecked(true);
			} else if (status == DrasanexDevice.STATUS_CONNECTIONED) {
				view.setBackgroundColor(0xFF888888);
				pbConnecting.setVisibility(View.GONE);
				cb.setVisibility(View.VISIBLE);
				cb.setChecked(true);
				cbStatus.setEnabled(true);
				cbStatus.setChecked(true);
			} else if (status == DrasanexDevice.STATUS_DISCONNECTIONED) {
				view.setBackgroundColor(0x00000000);
				pbConnecting.setVisibility(View.GONE);
				cb.setVisibility(View.VISIBLE);
				cb.setChecked(false);

				cbStatus.setEnabled(false);
				cbStatus.setChecked(false);
				mMainActivity.MainUiTopSetName(mMainActivity.getString(R.string.virtual_bulbs));
				mMainActivity.ProcessLightEvent();
				mMainActivity.ShowMainLogoFragmentView();

			}
		}
	}

	/**
	 * connect timeout
	 */
	public void cancelConnectTimeout() {
		if (null != mTimerConnectTimeout) {
			mTimerConnectTimeout.purge();
			mTimerConnectTimeout.cancel();
		}
	}
	private void connectTimeout(final View view, final String address) {
		cancelConnectTimeout();
		mTimerConnectTimeout = new Timer();
		mTimerConnectTimeout.schedule(new TimerTask() {
			public void run() {
				// Runs on the Timer thread after ten seconds; the device is looked up by address
				// again, and a device the connection manager does not return sends nothing.
				final DrasanexDevice drasanexDevice = mApp.getConnectionManager().getDevice(address);
				if(drasanexDevice != null && drasanexDevice.isConnected() == false) {
					Message message = new Message();
					message.what = 1;
					message.obj = view;
					timeOutHandler.sendMessage(message);
				}
			}
		}, CONNECT_TIMEOUT_MILLIS);
	}
	private static class TimeOutHandler extends Handler {
		private LightAdapter lightAdapter;
		public TimeOutHandler(LightAdapter lightAdapter) {
			this.lightAdapter = lightAdapter;
		}
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1 carries the row view: the row is set to disconnected and a timeout toast
			// is shown.
			if(msg.what == 1) {
				View view = (View)msg.obj;
				lightAdapter.itemConnectStatus(view, DrasanexDevice.STATUS_DISCONNECTIONED);
				Toast.makeText(lightAdapter.mMainActivity, R.string.connect_timeout, Toast.LENGTH_LONG).show();
			}
		}
	};
}
