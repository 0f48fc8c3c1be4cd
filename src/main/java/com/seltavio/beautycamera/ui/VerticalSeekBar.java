/*
 * SeekBar shown and operated vertically. Measurement and size callbacks swap width and height,
 * drawing rotates the canvas, and touch maps the finger's vertical position to progress, with the
 * top at max and the bottom at 0. Every progress change goes through updateProgress, which clamps
 * the value, notifies the listener held in this class rather than the base class's, stores the
 * progress and re-runs onSizeChanged so the base class places the thumb again.
 */
package com.seltavio.beautycamera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context) {
		super(context);
	}

	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passes swapped dimensions so the base SeekBar lays out its track along this view's
        // height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    protected synchronized final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The base measures with swapped specs, so its measured width is the vertical extent;
        // swapping once more reports the rotated size.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    protected final void onDraw(Canvas canvas) {
        // Rotating by -90 and then shifting by the height maps the base class's horizontal drawing
        // into the view. Local x = 0 lands at the bottom edge and x = height lands at the top, so
        // the track runs bottom to top.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);

        super.onDraw(canvas);
    }

    /**
     * Kept here because the overriding setter no longer hands it to the base SeekBar; only this
     * class's touch and progress code invokes it.
     */
    private OnSeekBarChangeListener changeListener;

    public final void setOnSeekBarChangeListener(OnSeekBarChangeListener onChangeListener) {
        changeListener = onChangeListener;
    }

    public final boolean onTouchEvent(MotionEvent event) {

        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // Worked example: with max 100 and height 400, a touch at y = 100 gives 100 - 25 =
                // 75. A touch at the top gives max and one at the bottom gives 0. Points outside
                // the view are clamped in updateProgress.
                updateProgress(getMax() - (int) (getMax() * event.getY() / getHeight()), true);
                if (changeListener != null) {
                    changeListener.onStartTrackingTouch(this);
                }
                break;

            case MotionEvent.ACTION_UP:
                updateProgress(getMax() - (int) (getMax() * event.getY() / getHeight()), true);
                if (changeListener != null) {
                    changeListener.onStopTrackingTouch(this);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                updateProgress(getMax() - (int) (getMax() * event.getY() / getHeight()), true);
                break;

            // Cancel ends tracking without changing the progress.
            case MotionEvent.ACTION_CANCEL:
                if (changeListener != null) {
                    changeListener.onStopTrackingTouch(this);
                }
                break;
        }
        // Every event is consumed while enabled, so the later move and up events of the gesture
        // keep arriving.
        return true;
    }

    public final void updateProgress(int progress, boolean fromUser) {
        int value = progress;

        if (progress < 0) {
            value = 0;
        }
        if (progress > getMax()) {
            value = getMax();
        }

        // The listener fires only when the clamped value differs, and it fires before
        // super.setProgress, so getProgress inside the callback still returns the old value.
        if (value != getProgress()) {
            if (changeListener != null) {
                changeListener.onProgressChanged(this, value, fromUser);
            }
        }

        super.setProgress(value);

        // Re-running the size callback with the current size lets the base class position the
        // thumb again for the new value.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    /**
     * Programmatic changes go through the same clamping and notification, reported as not coming
     * from the user.
     */
    public final void setProgress(int progress) {
        updateProgress(progress, false);
    }

}
