/*
 * A TextView that paints its text below its top compound drawable, then draws that drawable's
 * bitmap before the normal TextView drawing. init runs from every constructor and caches the
 * view's paint, a rounded-up font height and the compound drawables. onDraw uses only those cached
 * values.
 */
package com.bluetooth.light.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class DrawableTopLeftTextView extends TextView {
	private Paint mPaint;  
	private float fFontHeight = 0; 
	private Drawable[] drawables;  

	public DrawableTopLeftTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public DrawableTopLeftTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DrawableTopLeftTextView(Context context) {
		super(context);
		init();
	}


	private void init() {
		mPaint = getPaint();  
		mPaint.setColor(Color.parseColor("#cccccccc"));  
		Paint.FontMetrics fm = mPaint.getFontMetrics();  
		// Full line height from ascent to descent, rounded up; an ascent of -11.1 and a descent of
		// 2.9 give 14.
		fFontHeight = (float) Math.ceil(fm.descent - fm.ascent);  
		// Captured once, so onDraw sees only the drawables present at construction.
		drawables = getCompoundDrawables();  
	}

	@Override  
	protected void onDraw(Canvas canvas) {  
		if (drawables != null) {  
			// getCompoundDrawables orders left, top, right, bottom, so index 1 is the top
			// drawable.
			Drawable drawableTop = drawables[1]; 
			if (drawableTop != null) {  
				// Text baseline sits below the top drawable: its height plus one font height, less
				// 5 px, from the view's own top (the canvas is the view's, not its parent's).
				float textY = drawableTop.getIntrinsicHeight() + fFontHeight - 5;  
				canvas.drawText(getText().toString(), 0, textY, mPaint);  
				// There is no save/restore, so this clip also limits the super.onDraw call below.
				canvas.clipRect(drawableTop.getBounds());  
				// getBitmap casts, so the top drawable must be a BitmapDrawable; the bitmap is
				// placed 80 px from the left edge.
				canvas.drawBitmap(getBitmap(drawableTop), 80, 0, mPaint);
				drawableTop.draw(canvas);  
			}  
		}  
		super.onDraw(canvas);  
	}  

	private final static Bitmap getBitmap(Drawable drawable) {
		BitmapDrawable bd = (BitmapDrawable) drawable;
		Bitmap bitmap = bd.getBitmap();
		return bitmap;
	}

}
