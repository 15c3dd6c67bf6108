/*
 * Drives the top bar of MainActivity: it shows a device name, an HH:mm clock and three buttons
 * whose clicks go to MainActivity or App. Once the view is first inflated, a Timer thread posts
 * message 108 every second to a static Handler. The Handler rewrites the clock text through static
 * TextView fields, so the refresh never needs a fragment instance. The timer runs until onDestroy
 * cancels it. The public UpData methods let MainActivity push in a background color, a device name
 * and the light icon state, and all but one assume onCreateView has already run.
 */
package com.bluetooth.light;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MainTopFragment extends Fragment implements View.OnClickListener {

	private App mApp;
	private MainActivity mMainActivity;
	private View mMainTopView;
	private ImageButton lightBtn;
	private ImageButton funcBtn;
	private ImageButton mLightIcon;
	/**
	 * Static so the static handler and UpDataSystemTime can reach the views; a newer instance's
	 * onCreateView replaces them.
	 */
	private static TextView updata_devicename;
	private static TextView updata_systemtime;

	private static SystemTimeHandler handler = new SystemTimeHandler();
	private Timer mSystemTimer;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Keeps the host as MainActivity for the click callbacks; any other host fails at once
		// with a ClassCastException that names the host.
		try {
			mMainActivity = (MainActivity) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement DeviceController callback interface.");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is inflated and wired only once per instance; later calls return the cached
		// view, so the clock timer is also scheduled only once.
		if (mMainTopView == null) {
			mApp = (App) getActivity().getApplication();
			mMainTopView = inflater.inflate(R.layout.activity_top_fragment,
					container, false);

			updata_devicename = mMainTopView
					.findViewById(R.id.device_name);
			updata_systemtime = mMainTopView
					.findViewById(R.id.system_time);

			updata_devicename.setText(R.string.virtual_bulbs);
			lightBtn = mMainTopView
					.findViewById(R.id.light_btn);
			lightBtn.setOnClickListener(this);

			funcBtn = mMainTopView
					.findViewById(R.id.func_btn);
			funcBtn.setOnClickListener(this);

			mLightIcon = mMainTopView
					.findViewById(R.id.light_state_btn);
			mLightIcon.setOnClickListener(this);

			// The timer's first tick comes after one second, so the clock is filled in here right
			// away.
			UpDataSystemTime();
			
			setSystemTimerTask();
		}

		return mMainTopView;
	}

	/**
	 * Only valid after onCreateView has run; mMainTopView is null before that.
	 */
	public void UpDataMainTopColor(int mColor) {

		mMainTopView.setBackgroundColor(mColor);

	}

	public void UpDataMainTopDeviceName(String d_name) {
		updata_devicename.setText(d_name);
	}

	public String GetDataMainTopDeviceName() {
		String mName = updata_devicename.getText().toString();
		return mName;
	}

	public void UpDataMainTopLightVisible(boolean isVisible) {
		// Unlike the other updaters, this one does nothing while the fragment is not attached.
		if (isAdded()) {
			if (isVisible) {
				mLightIcon.setVisibility(View.VISIBLE);
			} else {
				mLightIcon.setVisibility(View.GONE);
			}
		}
	}

	public void UpDataMainTopLightBgState() {

		// The icon is white while App reports the light as not off, and gray otherwise.
		if (!mApp.isOff()) {
			mLightIcon.setImageResource(R.drawable.light_white);
		} else {
			mLightIcon.setImageResource(R.drawable.light_gray);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the timer thread; without this, ticks would keep rewriting the static clock view
		// after the fragment is gone.
		cancelSystemTimerTask();
	}

	@SuppressLint("SimpleDateFormat")
	public final static void UpDataSystemTime() {
		Date utilDate = new Date();
		// Hours in 24-hour form and minutes, e.g. 14:05 at five past two in the afternoon.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String mTime = sdf.format(utilDate);
		updata_systemtime.setText(mTime);
	}

	private static class SystemTimeHandler extends Handler {
		public void handleMessage(Message msg) {
			// 108 is the code the timer task sends; any other message goes only to the base class.
			if (msg.what == 108) {
				UpDataSystemTime();
			}
			super.handleMessage(msg);
		}
	}

	private void cancelSystemTimerTask() {
		if (mSystemTimer != null) {
			// purge drops cancelled tasks, cancel ends the timer thread, and clearing the field
			// lets setSystemTimerTask build a fresh Timer.
			mSystemTimer.purge();
			mSystemTimer.cancel();
			mSystemTimer = null;
		}
	}

	private void setSystemTimerTask() {
		if (mSystemTimer == null) {
			mSystemTimer = new Timer();
		}
		// Runs after 1000 ms and then every 1000 ms on the Timer's own thread; it only posts a
		// message, so the handler is what touches the TextView.
		mSystemTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(108);
			}
		}, 1000, 1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.light_btn:
			mMainActivity.ProcessLightEvent();
			break;
		case R.id.light_state_btn:
			// handle light on/off action.
			if (mApp.isOff()) {
				mApp.setOff(true);
				mLightIcon.setImageResource(R.drawable.light_gray);
			} else {
				mApp.setOff(false);
				mLightIcon.setImageResource(R.drawable.light_white);
			}
			// Both branches end by letting MainActivity refresh its own view of the light state.
			mMainActivity.MainUiTopLightState();
			break;
		case R.id.func_btn:
			mMainActivity.ProcessFunctionEvent();
			break;
		default:
			break;
		}
	}

}
