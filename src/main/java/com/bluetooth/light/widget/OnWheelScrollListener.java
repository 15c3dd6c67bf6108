package com.bluetooth.light.widget;

/**
 * Callback for a WheelView, called when its scrolling starts and when it finishes.
 */
public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
