/*
 * Draws a mask bitmap scaled to the canvas, then a frame bitmap over it with SRC_OUT, so within
 * the frame's area only frame pixels where the mask is transparent remain. Drawing, frame loading
 * and release all lock on the class object, which every MaskItem shares, so a bitmap is not
 * recycled while being drawn. The frame is rebuilt from the background color whenever that color
 * is set, and nothing is drawn while the mask is disabled.
 */
package com.seltavio.beautycamera.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.seltavio.beautycamera.util.BitmapUtil;

public class MaskItem extends BaseItem{
	protected int frameResId = -1;
	protected float maskScale = 0.9f;

	protected Bitmap maskBitmap;
	protected Bitmap frameBitmap;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
	
	private int maskShape = 1;


	protected boolean maskEnabled = false;

	public MaskItem() {
		super();
		// The field starts false, but every constructed item enables the mask.
		maskEnabled = true;
	}

	@Override
	public void draw(Canvas canvas) {
		synchronized(MaskItem.class){
			if (maskEnabled) {
				drawMasked(canvas, matrix, paint, maskScale);
			}
		}

	}

	public void drawMasked(Canvas canvas, Matrix m, Paint p, float scale) {
		if (maskEnabled) {
			if (BitmapUtil.isBitmapAlive(maskBitmap)) {
				if (BitmapUtil.isBitmapAlive(maskBitmap)) {
					// Scale makes the mask maskScale of canvas width; 0.9 on a 1080 canvas with a
					// 540-pixel mask gives 1.8.
					drawBitmapScaled(maskBitmap, canvas, p, scale * canvas.getWidth() / maskBitmap.getWidth());
				}
				// SRC_OUT is for the frame only: it is cleared after it, so the next draw puts the
				// mask down plainly.
				p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
				if (BitmapUtil.isBitmapAlive(frameBitmap)) {
					drawBitmapFitted(frameBitmap, canvas, p);
				}
				p.setXfermode(null);
			}
		}
	}

	protected void drawBitmapScaled(Bitmap bitmap, Canvas canvas, Paint paint,
			float scale) {
		Matrix m = new Matrix();
		float cx = canvas.getWidth() / 2;
		float cy = canvas.getHeight() / 2;
		// Centers the bitmap on the canvas first, so scaling about the center keeps it centered.
		m.postTranslate(cx - bitmap.getWidth() / 2, cy - bitmap.getHeight() / 2);
		m.postScale(scale, scale, cx, cy);
		try {
			canvas.drawBitmap(bitmap, m, paint);
		} catch (Exception e) {
		}
	}

	protected void drawBitmapFitted(Bitmap bitmap, Canvas canvas, Paint paint) {

		Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The frame fills a square of the longer layout side, carried by the item matrix.
		int maxSize = Math.max(layoutWidth, layoutHeight);
		RectF dst = new RectF(0, 0, maxSize, maxSize);

		
		Matrix m = new Matrix(matrix);
		
		RectF mapRect = new RectF();
		m.mapRect(mapRect, dst);
		// Scale that makes the mapped square exactly canvas width, with abs covering a flip;
		// layout 1080×1440, identity matrix and a 1080 canvas give 0.75.
		float scale = canvas.getWidth()
				/ Math.abs(mapRect.left - mapRect.right);
		m.postScale(scale, scale);
		m.mapRect(mapRect, dst);
		canvas.save();
		// Shifts so the mapped square's top-left corner lands at the canvas origin.
		canvas.translate(-mapRect.left, -mapRect.top);
		canvas.concat(m);
		try {
			canvas.drawBitmap(bitmap, src, dst, paint);
		} catch (Exception e) {
		}
		canvas.restore();

	}
	
	public void applyMaskShape(int shape){
	}

	protected void loadFrame(int resource) {
		if (maskEnabled) {
			synchronized(MaskItem.class){
				// The old frame is recycled under the lock before it is replaced.
				if (BitmapUtil.isBitmapAlive(frameBitmap)){
					frameBitmap.recycle();
					frameBitmap=null;
				}
				frameBitmap = BitmapUtil.createColorBitmap(resource);
		}
	}
	}
	
	@Override
	public void setBgColor(int bgColor) {
		super.setBgColor(bgColor);
		// The color also goes into frameResId and rebuilds the frame, but only while the mask is
		// enabled.
		frameResId = bgColor;
		loadFrame(bgColor);
	}

	@Override
	public void release() {
		synchronized(MaskItem.class){
			if (BitmapUtil.isBitmapAlive(frameBitmap)) {
				frameBitmap.recycle();
				frameBitmap = null;
				Log.e("", "mFrameBitmap is recycled:");
			}
			if (BitmapUtil.isBitmapAlive(maskBitmap)) {
				maskBitmap.recycle();
				maskBitmap = null;
				Log.e("", "mMaskBitmap is recycled:");
			}
		}
	}

	@Override
	public void saveState() {
		super.saveState();
		state.putFloat("MaskScale", maskScale);
		state.putInt("MaskShapeIndex", maskShape);
		state.putBoolean("MaskShapeEnabled", maskEnabled);
	}

	@Override
	public void restoreState() {
		super.restoreState();
		// Missing keys keep the current values rather than resetting them.
		maskScale = state.getFloat("MaskScale", maskScale);
		maskShape = state.getInt("MaskShapeIndex", maskShape);
		maskEnabled = state.getBoolean("MaskShapeEnabled", maskEnabled);
		if (maskEnabled) {
			applyMaskShape(maskShape);
		}
	}

	@Override
	void updateMatrix() {
	}

	@Override
	public void drawOnBitmap(Bitmap bitmap) {
	}
}
