/*
 * Draws one named emoji bitmap as a movable item whose layout matrix is set up by loadEmoji and
 * then mapped into preview space by updateMatrix. Bitmaps come from app resources by name and are
 * kept in static caches shared by every instance, with the decode options stored beside them for
 * the sample size. The base rectangle wraps the bitmap in padding and stroke width, so selection
 * outlines sit outside the image. drawOnBitmap repeats the preview mapping for an output bitmap,
 * so export and preview frame the item the same way.
 */
package com.seltavio.beautycamera.item;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.seltavio.beautycamera.R;
import com.seltavio.beautycamera.util.BitmapUtil;
import com.seltavio.beautycamera.util.GeometryUtil;
import com.seltavio.util.AppHelper;
import com.seltavio.util.DensityUtil;

import java.util.Map;

public class EmojiItem extends TimedItem {

	/**
	 * Keyed by emoji name and shared by all items; only clearCache recycles these bitmaps.
	 */
	private static ArrayMap<String, Bitmap> bitmapCache = new ArrayMap<String, Bitmap>();
	private static ArrayMap<String, BitmapFactory.Options> optionsCache = new ArrayMap<String, BitmapFactory.Options>();

	private String emoji;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
	private float emojiWidth;
	private float emojiHeight;

	public static void clearCache() {
		// Recycles every live cached bitmap and empties both maps, so items that draw afterwards
		// decode again from resources through getBitmap.
		for (Map.Entry<String, Bitmap> entry : bitmapCache.entrySet()) {
			Bitmap bitmap = entry.getValue();
			if (BitmapUtil.isBitmapAlive(bitmap)) {
				bitmap.recycle();
			}
		}
		bitmapCache.clear();
		optionsCache.clear();
		Log.e("EmojiItem", "Emoji Bitmap Cache destory");
	}

	public EmojiItem() {
		super();
        // context is already set by the TimedItem constructor at this point.
        paint.setColor(context.getResources().getColor(R.color.emoji_selected_color));
        paint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Puts the bound padding back to its dp size, because loadEmoji divides it by the scale.
	 */
	public void initDefaults() {
		boundPadding = DensityUtil.dpToPx(context, 5);
	}

	public boolean loadEmoji(String emojiName) {
		emoji = emojiName;
		boolean result = true;
		Bitmap bitmap = getBitmap(emojiName);
		if (BitmapUtil.isBitmapAlive(bitmap)) {
			// Sample size comes from the options cached at decode, or 1 when none were stored.
			int sampleSize = optionsCache.containsKey(emojiName) ? optionsCache
					.get(emojiName).inSampleSize : 1;
			// Example: layoutWidth 1080 and sample size 1 give 1080 × 0.15 / 192 = 0.84375.
			scale = (layoutWidth * 0.15f * sampleSize / 192.0f);
			Log.e("EmojiItem", "sx:" + scale + "/ inSampleSize:" + sampleSize);
			emojiWidth = bitmap.getWidth();
			emojiHeight = bitmap.getHeight();
			// Padding is divided by scale so it keeps its pixel size once the matrix scales it,
			// e.g. 15 px becomes 17; a second call without initDefaults divides the already
			// divided value again.
			boundPadding = (int) (boundPadding / scale);

			Log.e("EmojiItem", "mEmojiWidth:" + emojiWidth + "/mEmojiHeight:"
					+ emojiHeight);
			 
			matrix.reset();
			 
			// Random offset from GeometryUtil.randomInt(0, 10) in dp on each axis, later divided
			// by scale so it is in pre-scale units.
			int marginW = DensityUtil.dpToPx(context,
					GeometryUtil.randomInt(0, 10));
			int marginH = DensityUtil.dpToPx(context,
					GeometryUtil.randomInt(0, 10));
			// Centers the bitmap on the layout less the random margin, then scales about the
			// layout center; with layoutWidth 1080 and a 192-pixel bitmap the x shift is 444
			// before the margin.
			matrix.postTranslate((layoutWidth - emojiWidth) / 2 - (int)(marginW/scale),
					(layoutHeight - emojiHeight) / 2 - (int)(marginH/scale));
			matrix.postScale((float) scale, (float) scale, layoutWidth / 2,
					layoutHeight / 2);

			// updateBounds needs the new size and padding, and mapCorners needs those bounds, so
			// this order matters.
			updateBounds();
			mapCorners();
			
			// Zero preview sizes would make updateMatrix scale everything by 0, so they default to
			// the layout size.
			if (previewWidth == 0) {
				previewWidth = layoutWidth;
			}

			if (previewHeight == 0) {
				previewHeight = layoutHeight;
			}

			updateMatrix();
		} else {
			// On failure emoji already holds the new name while the matrix stays as it was.
			result = false;
			Log.e("EmojiItem", "Load Emoji Failed!");
		}
		return result;
	}

	public Bitmap getBitmap(String emojiName) {
		// Returns the cached bitmap, or decodes and caches it; the result may be null or dead when
		// decoding fails.
		Bitmap bitmap = getCachedBitmap(emojiName);
		if (!BitmapUtil.isBitmapAlive(bitmap)) {
			bitmap = loadBitmapFromDisk(emojiName);
			if (BitmapUtil.isBitmapAlive(bitmap)) {
				cacheBitmap(emojiName, bitmap);
			}
		}
		return bitmap;
	}

	protected Bitmap getCachedBitmap(String emojiName) {
		return bitmapCache.get(emojiName);
	}

	protected void cacheBitmap(String emojiName, Bitmap bitmap) {
		if (BitmapUtil.isBitmapAlive(bitmap)) {
			Log.e("EmojiItem", "Add Emoji Bitmap To Cache!");
			bitmapCache.put(emojiName, bitmap);
		}
	}

	protected Bitmap loadBitmapFromDisk(String emojiName) {
		Log.e("EmojiItem", "Get Emoji Bitmap From Disk!");
		Bitmap bitmap = null;
		// Only a positive resource id is turned into a URI; otherwise no decode is tried and null
		// comes back.
		int resid = AppHelper.getResourceId(context, emojiName);
		Uri originalUri = null;
		if (resid > 0) {
			originalUri = AppHelper.getResourceUri(context, resid);
		}
		if (originalUri != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			// One decode, then after an OutOfMemoryError a garbage collection and a second decode
			// with 2 passed in; a second OutOfMemoryError returns null with no options cached.
			try {
				bitmap = BitmapUtil.decodeWithRetryAndGc(context, originalUri,
						options, 1);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
				try {
					bitmap = BitmapUtil.decodeWithRetryAndGc(context,
							originalUri, options, 2);
				} catch (OutOfMemoryError e1) {
					e1.printStackTrace();
					return null;
				}
			}
			// Options are cached whenever decoding ends without OutOfMemoryError, even if the
			// bitmap came back null.
			optionsCache.put(emojiName, options);
		}
		return bitmap;
	}

	private void mapCorners() {
		matrix.mapPoints(corners, baseCorners);
	}

	private void updateBounds() {
		// Rectangle around the bitmap at origin, grown by padding plus stroke on every side,
		// corners clockwise from top left. A 192×192 bitmap with padding 17 and stroke 3 spans -20
		// to 212 on each axis, center 96.
		float w = emojiWidth + 2*(boundPadding+ boundWidth);
		float h = emojiHeight + 2*(boundPadding+ boundWidth);
		baseCorners[0] = -(boundPadding + boundWidth);
		baseCorners[1] = -(boundPadding + boundWidth);
		baseCorners[2] = baseCorners[0] + w;
		baseCorners[3] = -(boundPadding + boundWidth);
		baseCorners[4] = baseCorners[0] + w;
		baseCorners[5] = baseCorners[1] + h;
		baseCorners[6] = -(boundPadding + boundWidth);
		baseCorners[7] = baseCorners[1] + h;
		baseCorners[8] = baseCorners[0] + w / 2;
		baseCorners[9] = baseCorners[1] + h / 2;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		canvas.concat(previewMatrix);
		canvas.setDrawFilter(drawFilter);
		Bitmap bitmap = getBitmap(emoji);
		if (BitmapUtil.isBitmapAlive(bitmap)) {
			// The stroke settings made here are reused by drawSelection on the same paint, so draw
			// must run first.
			if (selected) {
				paint.setStyle(Paint.Style.STROKE);
				// ss is the item's total on-screen zoom, and dividing by it keeps the outline at
				// boundWidth pixels; preview 1080×1440, scale 0.84375 and layout 1080 give ss
				// 1.125.
				float ss = (float) (Math.max(previewWidth, previewHeight) * scale) / layoutWidth ;
		        paint.setStrokeWidth(boundWidth/ss);
				canvas.drawBitmap(bitmap, 0, 0, paint);
			} else {
				canvas.drawBitmap(bitmap, 0, 0, paint);
			}
		}
		canvas.restore();
	}

	@Override
	public void drawSelection(Canvas canvas){
		if (selected) {
			canvas.save();
			canvas.concat(previewMatrix);
			canvas.setDrawFilter(drawFilter);
			
			float ss = (float) (Math.max(previewWidth, previewHeight) * scale) / layoutWidth ;
			// Outline spans the top-left and bottom-right base corners, with its corner radius
			// divided by the same zoom.
			canvas.drawRoundRect(new RectF(baseCorners[0],baseCorners[1], baseCorners[4], baseCorners[5]),boundRoundCornerWidth/ss, boundRoundCornerWidth/ss, paint);
			canvas.restore();
		}
	}
	
	@Override
	public void updateMatrix() {
		// Copies matrix, then scales layout units to the longer preview side and shifts by half
		// the size difference on the other axis to center it. Preview 1440×1080 on layout 1080
		// gives scale 1.333 and a y shift of -180.
		previewMatrix = new Matrix(matrix);

		float previewScale = (float) Math.max(previewWidth, previewHeight) * 1.0f
				/ layoutWidth;
		
		Log.d("EmojiItem", "new scale " + previewScale + " preview("
				+ previewWidth + "," + previewHeight + ")--" + layoutWidth);

		previewMatrix.postScale(previewScale, previewScale, 0, 0);
		if (previewWidth > previewHeight) {
			previewMatrix.postTranslate(0, -(previewWidth - previewHeight)/2);
		} else {
			previewMatrix.postTranslate(-(previewHeight - previewWidth)/2, 0);
		}
		
		// corners ends in preview space, which containsPoint and getCenterPoint then read.
		previewMatrix.mapPoints(corners, baseCorners);
	}
	
	@Override
	public void drawOnBitmap(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Canvas c = new Canvas(bitmap);
		Matrix m = new  Matrix(this.matrix);
		// Same framing as updateMatrix but sized to the target bitmap, so the export matches the
		// preview.
		float bitmapScale = (float)Math.max(bitmap.getWidth(), bitmap.getHeight()) /layoutWidth;

		m.postScale(bitmapScale, bitmapScale, 0, 0);
		if (w > h) {
			m.postTranslate(0, -(w - h)/2);
		} else {
			m.postTranslate(-(h - w)/2, 0);
		}
		c.setMatrix(m);
		c.setDrawFilter(drawFilter);
		Bitmap emoBitmap = getBitmap(emoji);
		if (BitmapUtil.isBitmapAlive(emoBitmap)) {
			c.drawBitmap(emoBitmap, 0, 0, paint);
		}
	}

	@Override
	public void release() {
		synchronized (EmojiItem.class) {

		}
	}

	@Override
	public void saveState() {
		super.saveState();
		state.putString("Emoji", emoji);
	}

	@Override
	public void restoreState() {
		super.restoreState();
		// Only the name is restored; the bitmap is decoded lazily by getBitmap on the next draw.
		emoji = state.getString("Emoji");
	}

	public boolean isReady() {
		return true;
	}

}
