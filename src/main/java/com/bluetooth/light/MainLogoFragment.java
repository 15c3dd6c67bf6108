/*
 * Supplies the page shown while no light is connected, by inflating its layout.
 */
package com.bluetooth.light;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The page shown while no light is connected.
 */
public class MainLogoFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passes false so the view is not attached here, because the fragment manager adds it to
		// the container.
		return inflater.inflate(R.layout.activity_logo_fragment, container, false);
	}
}
