package com.seltavio.beautycamera.crop;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * A crop rectangle over the image. cropRect is kept in bitmap pixels inside imageRect; matrix maps
 * it onto the view (it follows the image matrix), and drawRect is the result in view pixels.
 */
public class CropHighlight {

    public enum DragMode {None, Move, Grow}

    // getHit results: outside, near an edge (the bits add up at corners), or inside.
    static final int GROW_NONE = 1;
    private static final int GROW_LEFT_EDGE = 2;
    private static final int GROW_RIGHT_EDGE = 4;
    private static final int GROW_TOP_EDGE = 8;
    private static final int GROW_BOTTOM_EDGE = 16;
    static final int MOVE = 32;

    // How near an edge, in view pixels, a touch grabs it.
    private static final float HYSTERESIS = 20f;
    // The smallest side, in view pixels, a drag may shrink the rectangle to.
    private static final float MIN_SIZE = 25f;

    private final View view;
    public Matrix matrix = new Matrix();
    public Rect drawRect = new Rect();
    public boolean focused;
    private boolean hidden;
    private DragMode mode = DragMode.None;

    RectF cropRect;
    RectF imageRect;
    private boolean maintainAspectRatio;
    private float aspectRatio;

    private final Paint dimPaint = new Paint();
    private final Paint outlinePaint = new Paint();

    public CropHighlight(View view) {
        this.view = view;
        dimPaint.setColor(0x88000000);
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(3f);
        outlinePaint.setAntiAlias(true);
    }

    /**
     * Places the rectangle: cropRect inside imageRect, both in bitmap pixels. With
     * maintainAspectRatio, dragging keeps the width to height ratio of cropRect.
     */
    public void setup(Matrix imageMatrix, RectF imageRect, RectF cropRect,
            boolean maintainAspectRatio) {
        this.matrix.set(imageMatrix);
        this.imageRect = imageRect;
        this.cropRect = cropRect;
        this.maintainAspectRatio = maintainAspectRatio;
        this.aspectRatio = cropRect.width() / cropRect.height();
        invalidate();
    }

    /**
     * Recomputes drawRect from cropRect and matrix.
     */
    public void invalidate() {
        drawRect = computeLayout();
    }

    private Rect computeLayout() {
        RectF rect = new RectF(cropRect);
        matrix.mapRect(rect);
        return new Rect(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right),
                Math.round(rect.bottom));
    }

    public void setFocus(boolean focused) {
        this.focused = focused;
    }

    public boolean hasFocus() {
        return focused;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setMode(DragMode mode) {
        if (this.mode != mode) {
            this.mode = mode;
            view.invalidate();
        }
    }

    /**
     * What a touch at x, y (view pixels) grabs: GROW_NONE, MOVE, or the GROW_*_EDGE bits of the
     * edges it is near.
     */
    public int getHit(float x, float y) {
        Rect r = computeLayout();
        boolean withinVertically = y >= r.top - HYSTERESIS && y < r.bottom + HYSTERESIS;
        boolean withinHorizontally = x >= r.left - HYSTERESIS && x < r.right + HYSTERESIS;

        int hit = 0;
        if (withinVertically && Math.abs(r.left - x) < HYSTERESIS) {
            hit |= GROW_LEFT_EDGE;
        }
        if (withinVertically && Math.abs(r.right - x) < HYSTERESIS) {
            hit |= GROW_RIGHT_EDGE;
        }
        if (withinHorizontally && Math.abs(r.top - y) < HYSTERESIS) {
            hit |= GROW_TOP_EDGE;
        }
        if (withinHorizontally && Math.abs(r.bottom - y) < HYSTERESIS) {
            hit |= GROW_BOTTOM_EDGE;
        }
        if (hit == 0) {
            hit = r.contains((int) x, (int) y) ? MOVE : GROW_NONE;
        }
        return hit;
    }

    /**
     * Moves (edge MOVE) or resizes (edge bits) the rectangle by a drag of dx, dy view pixels.
     */
    public void handleMotion(int edge, float dx, float dy) {
        if (edge == GROW_NONE) {
            return;
        }
        Rect r = computeLayout();
        // From view pixels to bitmap pixels.
        float xDelta = dx * (cropRect.width() / r.width());
        float yDelta = dy * (cropRect.height() / r.height());

        if (edge == MOVE) {
            moveBy(xDelta, yDelta);
            return;
        }
        if ((edge & (GROW_LEFT_EDGE | GROW_RIGHT_EDGE)) == 0) {
            xDelta = 0;
        }
        if ((edge & (GROW_TOP_EDGE | GROW_BOTTOM_EDGE)) == 0) {
            yDelta = 0;
        }
        // Dragging the left or top edge outwards is a negative delta that grows the rectangle.
        growBy(((edge & GROW_LEFT_EDGE) != 0 ? -1 : 1) * xDelta,
                ((edge & GROW_TOP_EDGE) != 0 ? -1 : 1) * yDelta);
    }

    private void moveBy(float dx, float dy) {
        cropRect.offset(dx, dy);
        // Back inside the image.
        cropRect.offset(Math.max(0, imageRect.left - cropRect.left),
                Math.max(0, imageRect.top - cropRect.top));
        cropRect.offset(Math.min(0, imageRect.right - cropRect.right),
                Math.min(0, imageRect.bottom - cropRect.bottom));
        invalidate();
        view.invalidate();
    }

    /**
     * Grows (or shrinks) the rectangle by dx on each side horizontally and dy vertically.
     */
    private void growBy(float dx, float dy) {
        if (maintainAspectRatio) {
            if (dx != 0) {
                dy = dx / aspectRatio;
            } else if (dy != 0) {
                dx = dy * aspectRatio;
            }
        }

        // No wider or taller than the image.
        RectF r = new RectF(cropRect);
        if (dx > 0 && r.width() + 2 * dx > imageRect.width()) {
            dx = (imageRect.width() - r.width()) / 2;
            if (maintainAspectRatio) {
                dy = dx / aspectRatio;
            }
        }
        if (dy > 0 && r.height() + 2 * dy > imageRect.height()) {
            dy = (imageRect.height() - r.height()) / 2;
            if (maintainAspectRatio) {
                dx = dy * aspectRatio;
            }
        }
        r.inset(-dx, -dy);

        // No smaller than MIN_SIZE view pixels.
        float minWidth = MIN_SIZE / matrix.mapRadius(1);
        if (r.width() < minWidth) {
            r.inset(-(minWidth - r.width()) / 2, 0);
        }
        float minHeight = maintainAspectRatio ? minWidth / aspectRatio : minWidth;
        if (r.height() < minHeight) {
            r.inset(0, -(minHeight - r.height()) / 2);
        }

        // Back inside the image.
        if (r.left < imageRect.left) {
            r.offset(imageRect.left - r.left, 0);
        } else if (r.right > imageRect.right) {
            r.offset(-(r.right - imageRect.right), 0);
        }
        if (r.top < imageRect.top) {
            r.offset(0, imageRect.top - r.top);
        } else if (r.bottom > imageRect.bottom) {
            r.offset(0, -(r.bottom - imageRect.bottom));
        }

        cropRect.set(r);
        invalidate();
        view.invalidate();
    }

    /**
     * Draws the outline; a focused rectangle also dims the view around it.
     */
    public void draw(Canvas canvas) {
        if (hidden) {
            return;
        }
        if (focused) {
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            canvas.drawRect(0, 0, width, drawRect.top, dimPaint);
            canvas.drawRect(0, drawRect.bottom, width, height, dimPaint);
            canvas.drawRect(0, drawRect.top, drawRect.left, drawRect.bottom, dimPaint);
            canvas.drawRect(drawRect.right, drawRect.top, width, drawRect.bottom, dimPaint);
        }
        canvas.drawRect(drawRect, outlinePaint);
    }
}
