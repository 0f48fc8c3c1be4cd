package com.seltavio.beautycamera.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that fits its bitmap into the view (the base matrix) and lets subclasses zoom and pan
 * it on top of that (the supplementary matrix). The image matrix is always base then
 * supplementary.
 */
public class ImageViewTouchBase extends ImageView {

    /**
     * The bitmap on display, or null.
     */
    static class DisplayBitmap {
        private Bitmap bitmap;

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    protected final DisplayBitmap displayBitmap = new DisplayBitmap();

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final float[] matrixValues = new float[9];

    // A reset asked for before the view had a size; it runs on the next layout.
    private Runnable onLayoutRunnable;

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Runnable runnable = onLayoutRunnable;
        if (runnable != null) {
            onLayoutRunnable = null;
            runnable.run();
        }
        if (displayBitmap.getBitmap() != null) {
            fitBaseMatrix(displayBitmap.getBitmap());
            setImageMatrix(getImageViewMatrix());
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        displayBitmap.bitmap = bitmap;
    }

    /**
     * Shows bitmap fitted to the view; with resetSupp, any zoom and pan are dropped as well.
     */
    public void resetBitmap(final Bitmap bitmap, final boolean resetSupp) {
        if (getWidth() <= 0) {
            onLayoutRunnable = new Runnable() {
                @Override
                public void run() {
                    resetBitmap(bitmap, resetSupp);
                }
            };
            return;
        }

        if (bitmap != null) {
            fitBaseMatrix(bitmap);
        } else {
            baseMatrix.reset();
        }
        setImageBitmap(bitmap);
        if (resetSupp) {
            suppMatrix.reset();
        }
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * Scales the bitmap to fit the view and centres it.
     */
    private void fitBaseMatrix(Bitmap bitmap) {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float scale = Math.min(viewWidth / bitmap.getWidth(), viewHeight / bitmap.getHeight());
        baseMatrix.reset();
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate((viewWidth - bitmap.getWidth() * scale) / 2,
                (viewHeight - bitmap.getHeight() * scale) / 2);
    }

    private Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    /**
     * The zoom on top of the fitted size; 1 is fitted.
     */
    public float getScale() {
        suppMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * Zooms to scale around centerX, centerY, then centres the image again.
     */
    protected void onZoom(float scale, float centerX, float centerY) {
        float deltaScale = scale / getScale();
        suppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
        setImageMatrix(getImageViewMatrix());
        center(true, true);
    }

    /**
     * Moves the image by distanceX, distanceY in view pixels.
     */
    protected void onScroll(float distanceX, float distanceY) {
        suppMatrix.postTranslate(distanceX, distanceY);
    }

    public void panBy(int dx, int dy) {
        onScroll(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * Along each chosen axis, centres an image smaller than the view, and otherwise moves the
     * image so that it leaves no gap at the view's edges.
     */
    protected void center(boolean horizontal, boolean vertical) {
        Bitmap bitmap = displayBitmap.getBitmap();
        if (bitmap == null) {
            return;
        }

        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getImageViewMatrix().mapRect(rect);

        float deltaX = 0;
        float deltaY = 0;
        if (horizontal) {
            int viewWidth = getWidth();
            if (rect.width() < viewWidth) {
                deltaX = (viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
        }
        if (vertical) {
            int viewHeight = getHeight();
            if (rect.height() < viewHeight) {
                deltaY = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = viewHeight - rect.bottom;
            }
        }

        onScroll(deltaX, deltaY);
        setImageMatrix(getImageViewMatrix());
    }
}
