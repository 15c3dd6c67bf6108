/*
 * Bound service that watches for device-disconnected broadcasts and, unless the application says
 * to ignore the address, disconnects that device and starts a timer that retries the connection
 * every 15 seconds. The application object is cached in onBind, and the Bluetooth adapter is
 * fetched when a client calls getService on the binder. The receiver reads the application object,
 * and each retry passes the adapter to connect. Only one reconnect timer exists at a time, because
 * scheduling a new one cancels the previous one.
 */
package com.bluetooth.light;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import com.drasanex.blue.SDK.DrasanexDevice;

import java.util.Timer;
import java.util.TimerTask;

public class LightService extends Service {
	private BluetoothAdapter adapter; 
    
    /**
     * Holds the single active retry timer; a disconnect of another device replaces it, which stops
     * retries for the earlier device.
     */
    private Timer reconnectTimer = null;
    
    private MyBroadcastReceiver mReceiver;
  
    private App mApp;
    
    private final IBinder binder = new MyBinder();  

    public class MyBinder extends Binder {  
  
        public LightService getService() {  
            // The adapter is looked up again on every getService call; the retry task hands this
            // adapter to connect.
            BluetoothManager btManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            adapter = btManager.getAdapter();
			return LightService.this;
        }
    }
    
    @Override  
    public IBinder onBind(Intent intent) {
    	mApp = (App)getApplication();
        return binder; 
    }
    
    @Override
    public void onCreate() {
   
        super.onCreate();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.drasanex.blue.DEVICE_DISCONNECTED");
       
        mReceiver = new MyBroadcastReceiver();
        LightService.this.registerReceiver(mReceiver, filter);
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	unregisterReceiver(mReceiver);
    	cancelReconnectTaskTimer();
    }

    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.drasanex.blue.DEVICE_DISCONNECTED")) {
                String address = intent.getStringExtra("address");
                // Retries happen only when both checks pass: the global ignore flag is off, and
                // the address differs from the one ignored address.
                if (mApp.isIgnoreAllAddress() == false)
                {
                	if (!mApp.getIgnoreAddress().equals(address))
                        {
                            DrasanexDevice drasanexDevice = mApp.getConnectionManager().getDevice(address);
                            // An address the connection manager does not know is dropped without
                            // scheduling retries.
                            if (drasanexDevice != null)
                            {
                                drasanexDevice.disconnect();  
                                reconnectTaskTimer(drasanexDevice);
                            }
                        }
                }
            }
        }
    }
    public void cancelReconnectTaskTimer()
    {
        if (reconnectTimer != null)
        {
            // purge removes cancelled tasks from the queue, then cancel stops the timer thread;
            // calling cancel again on a cancelled Timer has no effect.
            reconnectTimer.purge();
            reconnectTimer.cancel();
        }
    }


    private void reconnectTaskTimer(final DrasanexDevice drasanexDevice)
    {
        cancelReconnectTaskTimer();
        // The timer thread is named after the device address; the first attempt runs after 100 ms,
        // then every 15000 ms.
        reconnectTimer = new Timer(drasanexDevice.getAddress());      

    // Periodically retry the connection until the device reports connected
    reconnectTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                String address = drasanexDevice.getAddress();
                // Reads the per-address status map that is shared through the device class.
                Integer nStatus = DrasanexDevice.device_status.get(address);
                if (nStatus.intValue() != DrasanexDevice.STATUS_CONNECTIONED)
                {
                    // Marks the device disconnected before each attempt; once the status reads
                    // connected, each tick does nothing, but the timer keeps running until it is
                    // cancelled.
                    DrasanexDevice.device_status.put(address, DrasanexDevice.STATUS_DISCONNECTIONED);
                    drasanexDevice.connect(adapter);
                }
            }

        }, 100, 15000);
    }
}
