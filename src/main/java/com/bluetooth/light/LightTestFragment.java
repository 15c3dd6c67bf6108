/*
 * Fragment that sets an LED's brightness and red, green and blue levels from four seek bars, and
 * shows the connected device's signal strength. Any bar movement reads all four bars and sends
 * them together through the application object, both while dragging and on release. When a current
 * device exists at view creation, a timer asks it for its RSSI every second, and RSSI broadcasts
 * for known addresses are written into the RSSI text view. The receiver and timer started in
 * setupViews are stopped in onDestroy.
 */
package com.bluetooth.light;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drasanex.blue.SDK.DrasanexDevice;

import java.util.Timer;
import java.util.TimerTask;

public class LightTestFragment extends Fragment 
{
	private static final String TAG = "TiTi." + LightTestFragment.class.getSimpleName();
	private View lightTestView;
	private TextView txtRssiInfo ;
	private MainActivity mMainActivity;
	private SeekBar seekbrightbar;
	private SeekBar seekredbar;
	private SeekBar seekgreenbar;
	private SeekBar seekbluebar;
	private TextView textbrightbar;
	private TextView textredbar;
	private TextView textgreenbar;
	private TextView textbluebar;
	private Timer mRssiTimer;
	private App mApp;
	
	
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{ 
			// Keeps the host activity so onCreateView can set its top bar colour; a host of
			// another type fails here with a message naming it.
			mMainActivity = (MainActivity)activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString()+ " must implement DeviceController callback interface.");
	    }
		
	}
	
	
	@Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {	
		// onAttach runs before onCreateView, so mMainActivity is already set here.
		mMainActivity.MainUiTopSetColor(0xff1985);
		lightTestView = inflater.inflate(R.layout.light_test_fragment,container,false);
		setupViews();
        return lightTestView;         
    }
	
	private void setupViews()
	{
		TextView textInfo = lightTestView.findViewById(R.id.rssi_info);
		textInfo.setText("RSSI Power Level:");
		txtRssiInfo = lightTestView.findViewById(R.id.bluetooth_rssi);
		txtRssiInfo.setText("0");
		seekbrightbar = lightTestView.findViewById(R.id.seekBrightBar);
		seekredbar =   lightTestView.findViewById(R.id.seekRedBar);
		seekgreenbar =   lightTestView.findViewById(R.id.seekGreenBar);
		seekbluebar =   lightTestView.findViewById(R.id.seekBlueBar);
		textbrightbar =   lightTestView.findViewById(R.id.textBrightBar);
		textredbar =   lightTestView.findViewById(R.id.textRedBar);
		textgreenbar =   lightTestView.findViewById(R.id.textGreenBar);
		textbluebar =   lightTestView.findViewById(R.id.textBlueBar);
        
		seekbrightbar.setOnSeekBarChangeListener(OnSeekBarListener);
		seekredbar.setOnSeekBarChangeListener(OnSeekBarListener);
		seekgreenbar.setOnSeekBarChangeListener(OnSeekBarListener);
		seekbluebar.setOnSeekBarChangeListener(OnSeekBarListener);
		// The receiver is registered on the activity, not the fragment, so onDestroy unregisters
		// it through getActivity() as well.
		IntentFilter filter = new IntentFilter("com.drasanex.blue.REMOTERSSI");
		getActivity().registerReceiver(receiver, filter);
		// mApp is assigned only here, so the seek bar listener and the receiver both depend on
		// setupViews having run.
		mApp = (App)getActivity().getApplication();
    	// With no current device, no RSSI polling starts and the text stays at 0 unless an RSSI
    	// broadcast for a known address arrives.
    	DrasanexDevice drasanexDevice = mApp.getCurrentConnectDrasanexDevice();
    	if (drasanexDevice != null){
    		    setRssiTimerTask(drasanexDevice.getAddress());
    		
    	}
		
	}

	
	
		  /**
		   * Shared by all four bars; it ignores which bar changed and reads all four, so each call
		   * sends a complete colour.
		   */
		  protected  SeekBar.OnSeekBarChangeListener OnSeekBarListener = new  SeekBar.OnSeekBarChangeListener()  
		    {  
		        @Override  
		        public void onStopTrackingTouch(SeekBar seekBar) {  
		        	// Sends the final values once more on release, after the stream of
		        	// onProgressChanged updates.
		        	int brightver = seekbrightbar.getProgress();
		        	int redver = seekredbar.getProgress();
		        	int greenver = seekgreenbar.getProgress();
		        	int bluever = seekbluebar.getProgress();
		      		//设置LED灯亮度
		      		mApp.setLightRgb(redver, greenver, bluever, brightver);
		        
		        }  
		          
		        @Override  
		        public void onStartTrackingTouch(SeekBar seekBar) {  
		              
		        }  
		          
		        @Override  
		        public void onProgressChanged(SeekBar seekBar, int progress,  
		                boolean fromUser) {  
		        	// Example: brightness 80, red 255, green 0 and blue 10 give setLightRgb(255,
		        	// 0, 10, 80), because the argument order puts brightness last.
		        	int brightver = seekbrightbar.getProgress();
		        	int redver = seekredbar.getProgress();
		        	int greenver = seekgreenbar.getProgress();
		        	int bluever = seekbluebar.getProgress();
		        	// The labels update on every change, including programmatic ones, because
		        	// fromUser is not checked.
		        	textbrightbar.setText(String.valueOf(brightver));
		        	textredbar.setText(String.valueOf(redver));
                    textgreenbar.setText(String.valueOf(greenver));
                    textbluebar.setText(String.valueOf(bluever));
                    
		        	//设置LED灯亮度
		      	    mApp.setLightRgb(redver,greenver,bluever,brightver);
		         }  
		          
		    };  
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.drasanex.blue.REMOTERSSI")) {
				String address = intent.getStringExtra("address");
				// The RSSI comes in the result extra; 0 is used when that extra is absent.
				int rssi = intent.getIntExtra("result", 0);
				DrasanexDevice drasanexDevice = mApp.getConnectionManager().getDevice(address);
				// The value is shown only when the connection manager knows the address.
				if (drasanexDevice != null && drasanexDevice.getAddress().equals(address))
				{
					// Show the current RSSI
					txtRssiInfo.setText(rssi + " dBm");
				}
			}
		}
	};
	@Override  
	public void onDestroy() {  
	   
	    super.onDestroy();    
	    // Unregisters the receiver that setupViews registered on the activity.
	    getActivity().unregisterReceiver(receiver);
	  	cancelRssiTimerTask();   
	}
	private void cancelRssiTimerTask()
	{
		if (mRssiTimer != null)
		{
			mRssiTimer.purge();
			mRssiTimer.cancel();
			// Nulling the field after cancel lets a later setRssiTimerTask start fresh, and makes
			// a second call do nothing.
			mRssiTimer = null;
		}
	}
	private void setRssiTimerTask(String address)
	{
		// Stops any earlier poll first, so only one timer reads RSSI at a time.
		cancelRssiTimerTask();
		final DrasanexDevice drasanexDevice = mApp.getConnectionManager().getDevice(address);
		mRssiTimer = new Timer(); 
		// The first read comes after one second, then one every second; the value is shown only
		// when an RSSI broadcast is received.
		mRssiTimer.schedule(new TimerTask() {
	         

			@Override
			public void run() {
				drasanexDevice.readRemoteRSSI();
			}
			
		}, 1000, 1000);
	}
}
