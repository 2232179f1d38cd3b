/*
 * Sizes a FrameLayout to the largest box that keeps its background image's aspect ratio and fits
 * the offered space, then measures every child to exactly that box. Without a background it
 * measures as a plain FrameLayout.
 */
package ru.elrebex.booksaloud.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ImageLayout extends FrameLayout {

	public ImageLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ImageLayout(Context context) {
		super(context);
	}

	public ImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Fits the layout into the given space, keeping the background's aspect ratio
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (getBackground() == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		float width = MeasureSpec.getSize(widthMeasureSpec);
		float height = MeasureSpec.getSize(heightMeasureSpec);
		float bwidth = 1;
		float bheight = 1;
		// Bitmap backgrounds use pixel size; a layer list uses its first layer, cast to
		// BitmapDrawable, with max against 1 keeping each divisor above zero; other drawables use
		// intrinsic size.
		if (getBackground() instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) getBackground()).getBitmap();
			bwidth = bitmap.getWidth();
			bheight = bitmap.getHeight();
		} else if (getBackground() instanceof LayerDrawable) {
			Bitmap bitmap = ((BitmapDrawable) ((LayerDrawable) getBackground()).getDrawable(0)).getBitmap();
			bwidth = Math.max(bwidth, bitmap.getWidth());
			bheight = Math.max(bheight, bitmap.getHeight());
		} else {
			bwidth = getBackground().getIntrinsicWidth();
			bheight = getBackground().getIntrinsicHeight();
		}
		// The smaller scale wins so both sides fit: offered 300x400 with a 600x900 bitmap gives kw
		// 0.5, kh about 0.444, so the result is 266x400.
		float kw = width / bwidth;
		float kh = height / bheight;
		float k = Math.min(kw, kh);
		width = bwidth * k;
		height = bheight * k;
		setMeasuredDimension((int) width, (int) height);
		// Children are forced to exactly the fitted size, whatever their own layout parameters ask
		// for.
		measureChildren(MeasureSpec.makeMeasureSpec((int) width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) height, MeasureSpec.EXACTLY));
	}
}
