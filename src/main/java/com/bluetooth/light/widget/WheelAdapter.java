package com.bluetooth.light.widget;

/**
 *The adapter interface for wheelview
 *and is responsible for providing the data items and view for the WheelView
 *
 */

public interface WheelAdapter {

	/**
	 * Gets items count
	 * @return the count of wheel items
	 */
	public int getItemsCount();

	/**
	 * Gets a wheel item by index.
	 *
	 * @param index the item index
	 * @return the wheel item text or null
	 */
	public String getItem(int index);

	/**
	 * Gets maximum item length. It is used to determine the wheel's width 
	 *
	 * @return the maximum length of item text
	 */
	public int getMaximumLength();
}
