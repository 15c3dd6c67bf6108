/*
 * Lets the user pick a clock time for a light timer, turns it into an hours-and-minutes countdown,
 * sends that to mApp.setLightTimer and keeps it in the time_control_info preferences so it
 * survives the view being rebuilt. The picked clock time (save_hour, save_minute), the countdown
 * (set_hour, set_minute), the on/off mode and an expiry timestamp are shared fields that the
 * listeners, the one-second refresh and the loader all read and write. Every path goes through
 * SettingBleLampTimeAndSwitch, which recomputes the countdown from the current time and hands it
 * to Light_Display_Timer, where isTiming decides whether that pass also sends the timer.
 */
package com.bluetooth.light;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bluetooth.light.widget.TimePicker;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class TimeControlFragment extends Fragment  {
	private static final String DataFile = "time_control_info";
	private SharedPreferences mPreferences;
	private SharedPreferences.Editor mEditor;
	private App mApp;
	private MainActivity mMainActivity;
	private View mTimeControlView = null;
	private TimePicker timePicker;

	private TextView txtTimeInfo;
	private CheckBox cbTimeSwitch;
	private LinearLayout layoutTime;
	private Button btnCancelTime;

	private Timer updateTimerInfo;
	/**
	 * Wall-clock time in milliseconds at which the countdown ends; 0, the default when nothing is
	 * saved, counts as already expired.
	 */
	private long save_timestamp = 0;
	private int save_hour = 0;
	private int save_minute = 0;
	
	/**
	 * Remaining hours and minutes until the target, kept in 0..23 and 0..59 by
	 * SettingBleLampTimeAndSwitch.
	 */
	private int set_hour = 0;
	private int set_minute = 0;
	
	private int set_mode = STATE_ON;
	private static final int STATE_ON = 1;
	private static final int STATE_OFF = 2;
	
	/**
	 * When true, the next Light_Display_Timer pass sends the countdown to mApp.setLightTimer and
	 * restarts the refresh, then clears itself, so one save leads to one send.
	 */
	private boolean isTiming = true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mApp = (App) activity.getApplication();
		try {
			mMainActivity = (MainActivity) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement DeviceController callback interface.");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mMainActivity.MainUiTopSetColor(0xFFFF1985);

		mPreferences = getActivity().getSharedPreferences(DataFile, Context.MODE_PRIVATE);
		mEditor = mPreferences.edit();
		
		// The view is inflated once and reused on later onCreateView calls, but
		// InitViewTimerFragment runs every time to rebind widgets and reload the saved state.
		if (null == mTimeControlView) {
			mTimeControlView = inflater.inflate(R.layout.time_control_fragment, container, false);
			mTimeControlView.setBackgroundColor(0xFFFF1985);
		}
		InitViewTimerFragment();
		return mTimeControlView;
	}

	private void cancelUpdateTimeInfo() {
		if (null != updateTimerInfo) {
			// A cancelled Timer cannot be scheduled again, which is why updateTimeInfo always
			// builds a new one.
			updateTimerInfo.purge();
			updateTimerInfo.cancel();
		}
	}
	private void updateTimeInfo() {
		cancelUpdateTimeInfo();
		updateTimerInfo = new Timer();
		// The TimerTask runs on the Timer's own thread, so it only posts message 20 and the
		// handler does the UI work; the first tick comes after one second.
		updateTimerInfo.schedule(new TimerTask() {
			public void run() {
				handler.sendEmptyMessage(20);
			}
		}, 1000, 1000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelUpdateTimeInfo();
	}

	public void InitViewTimerFragment() {
		timePicker = mTimeControlView.findViewById(R.id.timepicker_self);
		timePicker.setOnChangeListener(OnTpListener);
		txtTimeInfo = mTimeControlView.findViewById(R.id.set_time);
		cbTimeSwitch = mTimeControlView.findViewById(R.id.time_switch);
		cbTimeSwitch.setOnCheckedChangeListener(OnTimeSwitchListener);
		layoutTime = mTimeControlView.findViewById(R.id.time_layout);
		btnCancelTime = mTimeControlView.findViewById(R.id.button_cancel_time);
		btnCancelTime.setOnClickListener(OnCancelClickListener);

		save_hour = mPreferences.getInt("save_hour", 0);
		save_minute = mPreferences.getInt("save_minute", 0);
		save_timestamp = mPreferences.getLong("save_timestamp", 0);
		
		set_hour = mPreferences.getInt("set_hour", 0);
		set_minute = mPreferences.getInt("set_minute", 0);
		set_mode = mPreferences.getInt("set_mode", STATE_ON);
		
		// Also true when nothing was saved, since the stored timestamp then defaults to 0.
		if (save_timestamp < System.currentTimeMillis()) {
			mEditor.clear().commit();
			layoutTime.setVisibility(View.INVISIBLE);
			
		}  else {
			// isTiming starts true, so on a fresh fragment this call also resends the remaining
			// time to mApp.setLightTimer.
			SettingBleLampTimeAndSwitch(save_hour, save_minute);
			if (set_mode == STATE_ON) {
				// setChecked runs OnTimeSwitchListener when it changes the box's state, which
				// saves again with a new expiry.
				cbTimeSwitch.setChecked(true);
			} else {
				cbTimeSwitch.setChecked(false);
			}
			txtTimeInfo.setText(String.format(getString(R.string.set_time_hint), set_hour, set_minute));
			layoutTime.setVisibility(View.VISIBLE);
			updateTimeInfo();
		}
	}

	View.OnClickListener OnCancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			cancelUpdateTimeInfo();
			mApp.setLightTimer(0, 0, 0, 0);
			mEditor.clear().commit();
			layoutTime.setVisibility(View.INVISIBLE);
		}
	};

	TimePicker.OnChangeListener OnTpListener = new TimePicker.OnChangeListener() {
		@Override
		public void onChange(int hourInt, int minuteInt) {
			Calendar c = Calendar.getInstance();
			int hourNow = c.get(Calendar.HOUR_OF_DAY);
			int minNow = c.get(Calendar.MINUTE);
			
			// Picking exactly the current hour and minute does nothing.
			if (hourInt != hourNow ||minNow != minuteInt) {
				// The old expiry and any pending send belong to the timer being replaced, so the
				// call below only computes the countdown: saveTimingToPreference sends it once.
				save_timestamp = Long.MAX_VALUE;
				isTiming = false;
				SettingBleLampTimeAndSwitch(hourInt, minuteInt);
				layoutTime.setVisibility(View.VISIBLE);

				// Passes the set_hour and set_minute just computed by the previous call, so the
				// stored expiry becomes now plus that countdown.
				saveTimingToPreference(hourInt, minuteInt, set_hour,  set_minute);
				
			} 
		}
	};

	CompoundButton.OnCheckedChangeListener OnTimeSwitchListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			SettingBleLampTimeAndSwitch(save_hour,  save_minute);
			saveTimingToPreference(save_hour,  save_minute, set_hour,  set_minute);
		}
	};

	/**
	 * Reads the mode from the switch, stores the target time and the countdown, and sets the
	 * expiry to now plus the countdown. isTiming must be set before the final call so that pass
	 * sends the timer once and starts the refresh.
	 */
	private void saveTimingToPreference(final int saveHour, final int saveMinute, final int setHour, final int setMinute) {
		
		if (cbTimeSwitch.isChecked() == true) {
			set_mode = STATE_ON;
		} else {
			set_mode = STATE_OFF;
		}

		mEditor.putInt("save_hour", saveHour);
		mEditor.putInt("save_minute", saveMinute);
		mEditor.putInt("set_mode", set_mode);
		
		mEditor.putInt("set_hour", setHour);
		mEditor.putInt("set_minute", setMinute);
		
		save_hour = saveHour;
		save_minute = saveMinute;
		set_hour = setHour;
		set_minute = setMinute;
		save_timestamp = getTimingTimestamp(setHour, setMinute);
		
		mEditor.putLong("save_timestamp", save_timestamp);
		mEditor.commit();
		
		isTiming = true;
		SettingBleLampTimeAndSwitch(saveHour,  saveMinute);
	}

	private  long getTimingTimestamp(final int setHour, final int setMinute) {
		// Example: 1 h 20 min gives 3,600,000 + 1,200,000 = 4,800,000 ms; with hours at most 23
		// the int arithmetic stays within range.
		long millis = setHour * 60 * 60 * 1000 + setMinute * 60 * 1000;
		return System.currentTimeMillis() + millis;
	}

	private void SettingBleLampTimeAndSwitch(final int hourInt, final int minuteInt) {
		Calendar c = Calendar.getInstance();
		int hourNow = c.get(Calendar.HOUR_OF_DAY);
		int minNow = c.get(Calendar.MINUTE);

		// Counts forward to the next occurrence of the target, borrowing an hour when its minute
		// is earlier. Now 14:50 and target 16:10 give 1 h 20 min; now 20:10 and target 08:30 give
		// 12 h 20 min.
		if (hourNow < hourInt) {
			if (minNow <= minuteInt) {
				set_hour = hourInt - hourNow;
				set_minute = minuteInt - minNow;
			} else {
				set_hour = hourInt - hourNow - 1;
				set_minute = minuteInt + 60 - minNow;
			}
				
		} else if (hourNow == hourInt) { 
			if (minNow <= minuteInt) { //时间相同，分钟节点时间早。
				set_hour = 0;
				set_minute = minuteInt - minNow;
			} else {
				// Same hour with an earlier minute means almost a full day: now 10:30 and target
				// 10:20 give 23 h 50 min.
				set_hour = 23;
				set_minute = 60 - (minNow - minuteInt);
			}
			
		} else if (hourNow > hourInt) { 
			if (minNow <= minuteInt) {
				set_hour = 24 - (hourNow - hourInt);
				set_minute = minuteInt - minNow;
			} else {
				set_hour = 23 - (hourNow - hourInt);
				set_minute = 60 - (minNow - minuteInt);
			}
		}
		Light_Display_Timer(set_hour, set_minute);
	}

	private void Light_Display_Timer(int set_hour, int set_minute) {
		
		// isAdded guards getString, which needs the fragment attached to an activity.
		if (isAdded()) {
			txtTimeInfo.setText(String.format(getString(R.string.set_time_hint), set_hour, set_minute));
		}
		// Once the expiry has passed, the timer is sent as zero with the current mode and the
		// saved state is wiped.
		if (save_timestamp < System.currentTimeMillis()) {
			mApp.setLightTimer(0, 0, 0, set_mode);
			mEditor.clear().commit();
			layoutTime.setVisibility(View.INVISIBLE);
			cancelUpdateTimeInfo();
		}
		if (isTiming) {
			isTiming = false;
			updateTimeInfo();
			mApp.setLightTimer(set_hour, set_minute, 0, set_mode);
		}
		
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		return super.onCreateAnimation(transit, enter, nextAnim);
	}
	
	/**
	 * Built with no looper argument, so it handles messages on the thread that created the
	 * fragment; each message 20 recomputes the countdown from the saved target time.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 20) { // periodic refresh of the remaining time
				SettingBleLampTimeAndSwitch(save_hour,  save_minute);
			}
		}
	};

}
