package com.bluetooth.light.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.Calendar;

/**
 * An hour wheel (0-23) and a minute wheel (0-59) side by side, starting at the current time.
 * The listener hears the time once a wheel stops being dragged, not at every step.
 */
public class TimePicker extends LinearLayout {

	public interface OnChangeListener {
		void onChange(int hour, int minute);
	}

	private WheelView hours;
	private WheelView minutes;
	private OnChangeListener onChangeListener;

	private final OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			// Both adapters start at 0, so an item index is the hour or minute itself.
			if (onChangeListener != null) {
				onChangeListener.onChange(hours.getCurrentItem(), minutes.getCurrentItem());
			}
		}
	};

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		Calendar c = Calendar.getInstance();

		hours = new WheelView(context);
		hours.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		hours.setCurrentItem(c.get(Calendar.HOUR_OF_DAY));
		hours.addScrollingListener(scrollListener);
		addView(hours, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		minutes = new WheelView(context);
		minutes.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		minutes.setCurrentItem(c.get(Calendar.MINUTE));
		minutes.addScrollingListener(scrollListener);
		addView(minutes, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public void setOnChangeListener(OnChangeListener listener) {
		onChangeListener = listener;
	}
}
