/*
 * An ImageView that measures itself as a square and draws optional overlays. onMeasure takes the
 * smaller of the measured width and the display height as the side length and stores it in mSize.
 * onDraw then uses mSize to size a nine-patch shadow over the whole view and a band of height
 * mBandHeight along the bottom edge.
 */
package com.eltarix.gallery.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

public class SquareImageView extends ImageView{

	private int mSize;
	private float mBandHeight;
	private Paint mBandPaint;
	private Paint mTextPaint;
	private String mTextString;
	private NinePatchDrawable mShadowBitmap;
	
	public SquareImageView(Context context) {
		super(context);
	}
	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	private int mPosition = 0;

	public int getPosition() {
		return mPosition;
	}

	public void setPosition(int aPos) {
		mPosition = aPos;
	}
	
	private int getPreferedHeight() {
		int preferedHeight = 0;

		WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		preferedHeight = display.getHeight();
		return preferedHeight;
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int tempHeight = getPreferedHeight();

		int tempWidth = getMeasuredWidth();

		// For example, a measured width of 480 on a display 800 tall gives a 480 by 480 view, so
		// the display height wins only when it is the smaller value.
		int size = Math.min(tempWidth, tempHeight);
		mSize = size;
		setMeasuredDimension(size, size);
	}
	
	@Override    
	 protected void onDraw(Canvas canvas) {
	  Drawable d = getDrawable();
	   
	// The image is drawn only when it is a BitmapDrawable holding a bitmap. Any other drawable is
	// skipped, while the overlays below still draw.
	if (d instanceof BitmapDrawable) {
		Bitmap b = ((BitmapDrawable)d).getBitmap();    
		if (b != null) 
		   super.onDraw(canvas);
	}
	
	if (mShadowBitmap != null) {
		mShadowBitmap.setBounds(0, 0, mSize, mSize);
		mShadowBitmap.draw(canvas);
	}

	if (mBandPaint != null) {
		RectF rectF = new RectF(0, mSize - mBandHeight, mSize, mSize);
		canvas.drawRect(rectF, mBandPaint);
	   }
	}
}
