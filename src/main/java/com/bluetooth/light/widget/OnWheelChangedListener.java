package com.bluetooth.light.widget;

/**
 * Callback for a WheelView whose value changes from oldValue to newValue.
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
