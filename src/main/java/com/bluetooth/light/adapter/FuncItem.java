package com.bluetooth.light.adapter;

import android.graphics.drawable.Drawable;

/**
 * One entry of the function list: its icon and its name.
 */
public class FuncItem {
	private Drawable drawable;
	private String name;

	public FuncItem(Drawable drawable, String name) {
		this.drawable = drawable;
		this.name = name;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public String getName() {
		return name;
	}
}
