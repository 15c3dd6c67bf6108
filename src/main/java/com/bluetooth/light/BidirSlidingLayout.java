package com.bluetooth.light;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the left menu, the right menu and the content, in that order. The content lies on top
 * and slides aside to show one menu, then back. A hidden menu is left invisible, not gone, so
 * that its list keeps its rows.
 */
public class BidirSlidingLayout extends FrameLayout {

	private boolean isLeftLayoutVisible;
	private boolean isRightLayoutVisible;

	public BidirSlidingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private View leftMenu() {
		return getChildAt(0);
	}

	private View rightMenu() {
		return getChildAt(1);
	}

	private View content() {
		return getChildAt(2);
	}

	public boolean isLeftLayoutVisible() {
		return isLeftLayoutVisible;
	}

	public boolean isRightLayoutVisible() {
		return isRightLayoutVisible;
	}

	public void initShowLeftState() {
		leftMenu().setVisibility(View.VISIBLE);
		rightMenu().setVisibility(View.INVISIBLE);
	}

	public void initShowRightState() {
		rightMenu().setVisibility(View.VISIBLE);
		leftMenu().setVisibility(View.INVISIBLE);
	}

	public void scrollToLeftMenu() {
		isLeftLayoutVisible = true;
		isRightLayoutVisible = false;
		content().animate().translationX(leftMenu().getWidth());
	}

	public void scrollToRightMenu() {
		isRightLayoutVisible = true;
		isLeftLayoutVisible = false;
		content().animate().translationX(-rightMenu().getWidth());
	}

	public void scrollToContentFromLeftMenu() {
		isLeftLayoutVisible = false;
		content().animate().translationX(0);
	}

	public void scrollToContentFromRightMenu() {
		isRightLayoutVisible = false;
		content().animate().translationX(0);
	}
}
