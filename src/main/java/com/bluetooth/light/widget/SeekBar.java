package com.bluetooth.light.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The brightness slider. A plain system SeekBar whose listener is handed this class rather than
 * android.widget.SeekBar.
 */
public class SeekBar extends android.widget.SeekBar {

	public interface OnSeekBarChangeListener {
		void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(SeekBar seekBar);

		void onStopTrackingTouch(SeekBar seekBar);
	}

	public SeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Wraps the listener in a system one that passes this SeekBar on.
	 */
	public void setOnSeekBarChangeListener(final OnSeekBarChangeListener l) {
		super.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
				l.onProgressChanged(SeekBar.this, progress, fromUser);
			}

			@Override
			public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
				l.onStartTrackingTouch(SeekBar.this);
			}

			@Override
			public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
				l.onStopTrackingTouch(SeekBar.this);
			}
		});
	}
}
