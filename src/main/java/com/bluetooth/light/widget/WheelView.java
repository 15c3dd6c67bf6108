package com.bluetooth.light.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of the items of a WheelAdapter: the current item in the middle row, two
 * neighbours above and below. A vertical drag of one item height moves one item; dragging down
 * brings earlier items to the middle. The wheel stops at the first and last item.
 */
public class WheelView extends View {
	private static final int ITEM_HEIGHT_DP = 40;
	private static final int TEXT_SIZE_SP = 24;
	// Rows drawn on each side of the current item.
	private static final int SIDE_ITEMS = 2;
	private static final int CURRENT_COLOR = 0xFFFFFFFF;
	private static final int OTHER_COLOR = 0x88FFFFFF;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private int itemHeight;
	private Paint textPaint;
	private Paint linePaint;

	// Drag state: last touch Y, the part of the drag not yet turned into whole items, and whether
	// the scrolling listeners were told a drag started.
	private float lastTouchY;
	private float scrollOffset;
	private boolean isScrolling;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		itemHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				ITEM_HEIGHT_DP, context.getResources().getDisplayMetrics()));
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				TEXT_SIZE_SP, context.getResources().getDisplayMetrics()));
		linePaint = new Paint();
		linePaint.setColor(OTHER_COLOR);
	}

	/**
	 * Sets the items and goes back to the first one, without telling the listeners.
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		currentItem = 0;
		scrollOffset = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Moves to the item, clamped to the adapter's range; the changing listeners hear of a change.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, count - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemsCount() {
		return adapter != null ? adapter.getItemsCount() : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Wide enough for the longest item plus an item height of margin; five rows high.
		int length = adapter != null ? Math.max(adapter.getMaximumLength(), 1) : 1;
		int width = (int) Math.ceil(textPaint.measureText("0") * length) + itemHeight
				+ getPaddingLeft() + getPaddingRight();
		int height = itemHeight * (2 * SIDE_ITEMS + 1) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		// Baseline shift that centres the text on its row.
		float textOffset = -(textPaint.descent() + textPaint.ascent()) / 2;
		// One extra row each side, half shown while dragging.
		for (int i = -SIDE_ITEMS - 1; i <= SIDE_ITEMS + 1; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			textPaint.setColor(i == 0 ? CURRENT_COLOR : OTHER_COLOR);
			canvas.drawText(text, centerX, centerY + i * itemHeight + scrollOffset + textOffset, textPaint);
		}
		// Lines above and below the middle row.
		float top = centerY - itemHeight / 2f;
		float bottom = centerY + itemHeight / 2f;
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			scrollOffset = 0;
			// Keeps a sliding parent from taking the drag.
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - lastTouchY;
			if (dy == 0) {
				break;
			}
			lastTouchY = event.getY();
			// A drag starts with the first move, so a plain tap reports nothing.
			if (!isScrolling) {
				isScrolling = true;
				for (OnWheelScrollListener l : scrollingListeners) {
					l.onScrollingStarted(this);
				}
			}
			scroll(dy);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isScrolling) {
				// Leftover drag of more than half an item counts as one more item.
				if (scrollOffset > itemHeight / 2f) {
					setCurrentItem(currentItem - 1);
				} else if (scrollOffset < -itemHeight / 2f) {
					setCurrentItem(currentItem + 1);
				}
				scrollOffset = 0;
				isScrolling = false;
				invalidate();
				for (OnWheelScrollListener l : scrollingListeners) {
					l.onScrollingFinished(this);
				}
			}
			break;
		}
		return true;
	}

	private void scroll(float dy) {
		int count = getItemsCount();
		scrollOffset += dy;
		while (scrollOffset >= itemHeight && currentItem > 0) {
			scrollOffset -= itemHeight;
			setCurrentItem(currentItem - 1);
		}
		while (scrollOffset <= -itemHeight && currentItem < count - 1) {
			scrollOffset += itemHeight;
			setCurrentItem(currentItem + 1);
		}
		// No pulling past either end.
		if ((currentItem == 0 && scrollOffset > 0) || (currentItem == count - 1 && scrollOffset < 0)) {
			scrollOffset = 0;
		}
		invalidate();
	}
}
