/*
 * Round image button that draws a translucent ring behind its picture and animates the ring's
 * radius. One float, animationProgress, is the ring's extra radius in pixels. Three
 * ObjectAnimators write it through its getter and setter: pressAnimator on press and release, and
 * collapseAnimator then expandAnimator inside pulseSet, which restarts itself while pulsing is
 * set. The center and radii come from onSizeChanged, so nothing is placed until the view has a
 * size.
 */
package com.seltavio.beautycamera.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.seltavio.beautycamera.R;

public class AnimCircleView extends ImageView {

    private Paint fillPaint;
    private Paint ringPaint;
    private int centerX;
    private int centerY;

    private int innerRadius;
    private int maxRadius;
    private float animationProgress;
    private ObjectAnimator pressAnimator;
    private ObjectAnimator expandAnimator;
    private ObjectAnimator collapseAnimator;
    private AnimatorSet pulseSet;
    // Set from startPulse to stopPulse; the set is restarted on its end only while this is set.
    private boolean pulsing;
    private int color = 0xFF000000;

    private int rippleWidth;
    private int highlightColor;

    public AnimCircleView(Context context) {
        super(context);
        // The set must exist before init, which adds the animators and the restart listener to it.
        pulseSet = new AnimatorSet();
        init(context, null);
    }

    public AnimCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pulseSet = new AnimatorSet();
        init(context, attrs);
    }

    public AnimCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pulseSet = new AnimatorSet();
        init(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (fillPaint != null) {
            fillPaint.setColor(pressed ? highlightColor : color);
        }
        if (pressed) {
            animatePress();
        } else {
            animateRelease();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring is drawn first so the picture from super.onDraw lies on top of it.
        canvas.drawCircle(centerX, centerY, innerRadius + animationProgress, ringPaint);
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldW, int oldH) {
        super.onSizeChanged(width, height, oldW, oldH);
        centerX = width / 2;
        centerY = height / 2;

        maxRadius = Math.min(width, height) / 2;
        // Leaves room for the ring at full press plus half a rippleWidth of margin. With a 120 by
        // 100 view and rippleWidth 8, maxRadius is 50, innerRadius is 38, and the ring reaches 46
        // when pressed. The halving is integer division, so rippleWidth 5 subtracts 7.
        innerRadius = maxRadius - rippleWidth - rippleWidth / 2;
    }

    /**
     * ObjectAnimator finds this getter and setter through the property name animationProgress, so
     * renaming them breaks every animation here.
     */
    @SuppressWarnings("unused")
    // Animator only
    public float getAnimationProgress() {
        return animationProgress;
    }

    @SuppressWarnings("unused")
    // Animator only
    public void setAnimationProgress(float progress) {
        this.animationProgress = progress;
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;

        // Each RGB channel gains 10, capped at 255, so 0xFF000000 becomes 0xFF0A0A0A and a channel
        // of 250 stays at 255.
        highlightColor = lighten(color, 10);
        fillPaint.setColor(this.color);

        ringPaint.setColor(this.color);
        // Paint.setColor also sets the alpha, so the ring's alpha of 40 out of 255 must be applied
        // after it.
        ringPaint.setAlpha(40);
        invalidate();
    }

    private void animateRelease() {
        // Release always runs from the full rippleWidth down to 0, whatever the current progress.
        pressAnimator.setFloatValues(rippleWidth, 0);
        pressAnimator.start();
    }

    private void animatePress() {
        // Starting from the current progress lets a press that interrupts a release grow from
        // where the ring is now.
        pressAnimator.setFloatValues(animationProgress, rippleWidth);
        pressAnimator.start();
    }

    public void startPulse() {
        pulsing = true;
        pulseSet.start();
    }

    public void stopPulse() {
        // A cancel also reports the end, so the flag goes first.
        pulsing = false;
        pulseSet.cancel();
    }

    private void init(Context context, AttributeSet attrs) {
        setFocusable(true);
        setScaleType(ScaleType.CENTER_INSIDE);
        setClickable(true);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.FILL);

        rippleWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());

        int color = 0xFF000000;
        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.AnimCircleView);
            // Index 0 of the styleable holds the color and index 1 holds the ripple width; each
            // keeps its default when unset.
            color = attributes.getColor(0,
                    0xFF000000);
            rippleWidth = (int) attributes.getDimension(1,
                    rippleWidth);
            attributes.recycle();
        }
        setColor(color);

        int animTime = getResources().getInteger(android.R.integer.config_mediumAnimTime);
        pressAnimator = ObjectAnimator.ofFloat(this, "animationProgress", 0, 0);
        pressAnimator.setDuration(animTime);
        expandAnimator = ObjectAnimator.ofFloat(this, "animationProgress", 0, 0);
        expandAnimator.setDuration(animTime);
        collapseAnimator = ObjectAnimator.ofFloat(this, "animationProgress", 0, 0);
        collapseAnimator.setDuration(animTime);
        // animationProgress is still 0 here, so the pulse grows from 0. Both pulse animators keep
        // the rippleWidth read at this point.
        expandAnimator.setFloatValues(animationProgress, rippleWidth);
        collapseAnimator.setFloatValues(rippleWidth, 0);
        // after() puts collapseAnimator first, so each cycle shrinks the ring from rippleWidth to
        // 0 and then grows it back.
        pulseSet.play(expandAnimator).after(collapseAnimator);
        pulseSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (pulsing) {
                    // Restarting from the end callback makes the collapse and expand pair loop
                    // with no gap until stopPulse.
                    pulseSet.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private int lighten(int color, int amount) {
        return Color.argb(Math.min(255, Color.alpha(color)),
                Math.min(255, Color.red(color) + amount),
                Math.min(255, Color.green(color) + amount),
                Math.min(255, Color.blue(color) + amount));
    }
}
