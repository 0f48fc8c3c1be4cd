/*
 * Image view that draws CropHighlight boxes over a zoomable, scrollable bitmap and lets touches
 * either pick one of several highlights or move and resize the active one. Each highlight keeps
 * its own matrix, which is reset to the image matrix on layout and zoom and shifted on scroll, so
 * the boxes track the image. Touch handling follows cropOptions.pickingMode: in picking mode
 * touches move focus and lifting the finger commits the focused box and hides the rest; otherwise
 * a down hit starts a move or a grow that later moves feed as deltas.
 */
package com.seltavio.beautycamera.crop;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public class CropImageView extends ImageViewTouchBase {

    private CropOptions cropOptions;

    public ArrayList<CropHighlight> highlights = new ArrayList<>();
    /**
     * State of the current drag: the highlight being dragged, the last touch point and the hit
     * code that chose the drag kind.
     */
    CropHighlight activeHighlight = null;
    float lastX;
    float lastY;
    int handleType;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Switch the view to a software layer via reflection.
            try {
                this.getClass().getMethod("setLayerType", int.class, Paint.class)
                        .invoke(this, View.LAYER_TYPE_SOFTWARE, null);
            } catch (NoSuchMethodException e) {
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();

            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Highlight matrices are resynced only when a bitmap is shown, and a focused highlight is
        // then kept within the view.
        if (displayBitmap.getBitmap() != null) {
            for (CropHighlight hi : highlights) {
                hi.matrix.set(getImageMatrix());
                hi.invalidate();

                if (hi.focused) {
                    fitToView(hi);
                }
            }
        }
    }

    @Override
    protected void onZoom(float scale, float centerX, float centerY) {
        super.onZoom(scale, centerX, centerY);

        for (CropHighlight hi : highlights) {
            hi.matrix.set(getImageMatrix());
            hi.invalidate();
        }
    }

    @Override
    protected void onScroll(float distanceX, float distanceY) {
        super.onScroll(distanceX, distanceY);

        for (int i = 0; i < highlights.size(); i++) {
            CropHighlight hi = highlights.get(i);
            hi.matrix.postTranslate(distanceX, distanceY);
            hi.invalidate();
        }
    }

    /**
     * Clears focus on every highlight, then focuses the first one in list order that the touch
     * hits; later hits are ignored because of the break.
     */
    private void updateSelection(MotionEvent event) {
        for (int i = 0; i < highlights.size(); i++) {
            CropHighlight hi = highlights.get(i);
            hi.setFocus(false);
            hi.invalidate();
        }

        for (int i = 0; i < highlights.size(); i++) {
            CropHighlight hi = highlights.get(i);

            int edge = hi.getHit(event.getX(), event.getY());

            // A hit value of 1 means the touch is outside this highlight.
            if (edge != CropHighlight.GROW_NONE) {
                if (!hi.hasFocus()) {
                    hi.setFocus(true);
                    hi.invalidate();
                }
                break;
            }
        }

        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // setCropOptions must have been called first; cropOptions is read here without a null
        // check.
        CropOptions cropOptions = this.cropOptions;
        // While busy the event is not consumed.
        if (cropOptions.busy) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (cropOptions.pickingMode) {
                    updateSelection(event);
                } else {
                    for (int i = 0; i < highlights.size(); i++) {
                        CropHighlight hi = highlights.get(i);
                        int edge = hi.getHit(event.getX(), event.getY());

                        // 1 is no hit, 32 is a hit inside the highlight (move).
                        if (edge != CropHighlight.GROW_NONE) {
                            // The hit code is kept so every later move applies the same kind of
                            // drag to the same highlight.
                            handleType = edge;
                            activeHighlight = hi;
                            lastX = event.getX();
                            lastY = event.getY();
                            activeHighlight
                                    .setMode(edge == CropHighlight.MOVE
                                            ? CropHighlight.DragMode.Move
                                            : CropHighlight.DragMode.Grow);
                            break;
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                if (cropOptions.pickingMode) {
                    for (int i = 0; i < highlights.size(); i++) {
                        CropHighlight hi = highlights.get(i);

                        if (hi.hasFocus()) {
                            // Lifting on a focused highlight commits it as the choice, hides all
                            // others and ends picking mode; returning here skips the centring
                            // below.
                            cropOptions.chosenHighlight = hi;
                            for (int j = 0; j < highlights.size(); j++) {
                                if (j != i) {
                                    highlights.get(j).setHidden(true);
                                }
                            }
                            this.cropOptions.pickingMode = false;
                            return true;
                        }
                    }
                } else if (activeHighlight != null) {
                    activeHighlight.setMode(CropHighlight.DragMode.None);
                }
                activeHighlight = null;
                break;

            case MotionEvent.ACTION_MOVE:
                if (cropOptions.pickingMode) {
                    updateSelection(event);
                    break;
                } else {
                    if (activeHighlight != null) {
                        // The delta is measured from the previous event, and lastX and lastY are
                        // updated after it, so each move applies only the new motion.
                        activeHighlight.handleMotion(handleType, event.getX() - lastX, event.getY() - lastY);
                        lastX = event.getX();
                        lastY = event.getY();

                        keepInBounds(activeHighlight);
                    }
                }
                break;
        }

        // Runs after UP and MOVE in both modes, unless the early return above was taken.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                center(true, true);
                break;
            case MotionEvent.ACTION_MOVE:
                center(true, true);
                break;
        }

        return true;
    }

    /**
     * Pans the image so the highlight's draw rect returns inside the view. Example with a view 500
     * wide: left -20 and right 480 gives dx = 20; left 30 and right 540 gives dx = 0 and dxRight =
     * -40, so it pans by -40. When both edges overflow, the left or top correction wins.
     */
    private void keepInBounds(CropHighlight hi) {
        Rect rect = hi.drawRect;
        int dx = Math.max(0, 0 - rect.left);
        int dxRight = Math.min(0, getRight() - getLeft() - rect.right);

        int dy = Math.max(0, 0 - rect.top);
        int dyBottom = Math.min(0, getBottom() - getTop() - rect.bottom);

        if (dx == 0) {
            dx = dxRight;
        }
        if (dy == 0) {
            dy = dyBottom;
        }

        if (dx != 0 || dy != 0) {
            panBy(dx, dy);
        }
    }

    private void fitToView(CropHighlight hi) {
        Rect rect = hi.drawRect;

        float width = rect.width();
        float height = rect.height();

        // The smaller of the two ratios keeps the box within 60 percent of the view in both
        // directions.
        float scale = Math.min((float) getWidth() / width * 0.6f,
                (float) getHeight() / height * 0.6f);

        // The zoom target is computed but not applied; only the bounds are adjusted.
        scale = Math.max(1, scale * getScale());

        keepInBounds(hi);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn, including the base image, when there is no bitmap or it has been
        // recycled.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) getDrawable();
        if (bitmapDrawable == null
                || bitmapDrawable.getBitmap() == null
                || bitmapDrawable.getBitmap().isRecycled()) {
            return;
        }

        super.onDraw(canvas);

        // Highlights are drawn after the image so they appear on top, in list order.
        for (int i = 0; i < highlights.size(); i++) {
            CropHighlight hi = highlights.get(i);
            hi.draw(canvas);
        }
    }

    /**
     * Only adds the highlight and redraws; its matrix is synced on the next layout, zoom or
     * scroll.
     */
    public void addHighlight(CropHighlight highlight) {
        highlights.add(highlight);
        invalidate();
    }

    public void setCropOptions(CropOptions cropOptions) {
        this.cropOptions = cropOptions;
    }

}
