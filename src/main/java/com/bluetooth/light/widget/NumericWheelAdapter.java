package com.bluetooth.light.widget;

/**
 * Wheel items for the whole numbers from min to max, e.g. 0..23 for hours. Item i is min + i.
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int minValue;
	private int maxValue;
	// String.format pattern such as "%02d"
	private String format;

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		int value = minValue + index;
		return String.format(format, value);
	}

	@Override
	public int getMaximumLength() {
		if (getItemsCount() <= 0) {
			return 0;
		}
		// The widest text is at one of the ends, e.g. "-10" against "5".
		int first = getItem(0).length();
		int last = getItem(getItemsCount() - 1).length();
		return Math.max(first, last);
	}
}
