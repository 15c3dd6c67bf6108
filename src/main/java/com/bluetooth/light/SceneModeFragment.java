/*
 * Shows four scene icons and turns each tap into light settings on App, stopping or controlling
 * music through a bound MusicPlayService. The service is bound in onCreate and unbound in
 * onDestroy. Its reference stays null until onServiceConnected runs, so each click checks it first
 * and still applies the light change without it. The sleep scene first asks for confirmation in a
 * dialog, and only its OK button stops music and sets a light timer on App.
 */
package com.bluetooth.light;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bluetooth.light.music.MusicPlayService;

public class SceneModeFragment extends Fragment implements View.OnClickListener
{
	/**
	 * Cached so that coming back to this fragment reuses the inflated layout instead of inflating
	 * it again.
	 */
	private View mSceneView = null;
	private ImageView mReadIcon;
	private ImageView mBreakIcon;
	private ImageView mFocusIcon;
	private ImageView mSleepIcon;
	private App mApp;
	private MainActivity mMainActivity;
	private MusicPlayService musicPlayService;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			mMainActivity = (MainActivity) activity;
		} catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString()
					+ " must implement DeviceController callback interface.");
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mApp = (App) getActivity().getApplication();
		Intent intent = new Intent(getActivity(), MusicPlayService.class);
		// BIND_AUTO_CREATE creates the service if needed; the connection callback arrives later,
		// so musicPlayService can still be null when the first click comes.
		getActivity().bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Runs on every view creation, even when the cached view is reused, so the top bar color
		// is set again each time this page is shown.
		mMainActivity.MainUiTopSetColor(0xff1985);
		if (mSceneView == null)
		{
			mSceneView = inflater.inflate(R.layout.scene_mode_fragment,
					container, false);
			InitViewSceneFragment();
		}
		return mSceneView;
	}

	/**
	 * Needs mSceneView to be inflated first; onCreateView calls it right after inflating.
	 */
	public void InitViewSceneFragment()
	{

		mReadIcon = mSceneView.findViewById(R.id.read_icon);
		mBreakIcon = mSceneView.findViewById(R.id.break_icon);
		mFocusIcon = mSceneView.findViewById(R.id.focus_icon);
		mSleepIcon = mSceneView.findViewById(R.id.sleep_icon);
		mReadIcon.setOnClickListener(this);
		mBreakIcon.setOnClickListener(this);
		mFocusIcon.setOnClickListener(this);
		mSleepIcon.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// Read and focus both stop music and turn white mode on, each with its own setLightRgb
		// values; break hands music to controlPlay and turns white mode off.
		case R.id.read_icon:
			if (musicPlayService != null)
				musicPlayService.closePlay();
			mApp.setWhite(true);
			mApp.setLightRgb(0, 0, 0, 255);
			break;
		case R.id.break_icon:
			if (musicPlayService != null)
				musicPlayService.controlPlay();
			mApp.setWhite(false);
			break;
		case R.id.focus_icon:
			mApp.setWhite(true);
			if (musicPlayService != null)
				musicPlayService.closePlay();
			mApp.setLightRgb(0, 255, 0, 0);
			break;
		case R.id.sleep_icon:
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.set_time);
			builder.setMessage(R.string.timing_hint);
			// The dialog is created before its buttons are added so the button listeners can refer
			// to it and dismiss it.
			final AlertDialog dialog = builder.create();
			dialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(android.R.string.cancel),
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface arg0, int arg1)
						{
							dialog.dismiss();
						}
					});
			dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok),
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface arg0, int arg1)
						{
							// Only confirming stops music and sets the light timer; the cancel
							// button just closes the dialog.
							if (musicPlayService != null)
								musicPlayService.closePlay();
							mApp.setLightTimer(0, 30, 0, 2);
							dialog.dismiss();
						}
					});
			dialog.show();
			break;
		}
	}

	/**
	 * Built as a field initializer, so it exists before onCreate binds with it and is the same
	 * object that unbindService receives in onDestroy.
	 */
	private ServiceConnection connection = new ServiceConnection()
	{
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			musicPlayService = ((MusicPlayService.MyBinder) service)
					.getService();
		}
	};

	@Override
	public void onDestroy()
	{
		// Unbinds before super.onDestroy, pairing with the bind made in onCreate.
		getActivity().unbindService(connection);
		super.onDestroy();
	}
}
