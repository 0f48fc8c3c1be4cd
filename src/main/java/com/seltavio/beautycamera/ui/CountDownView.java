/*
 * Overlay that counts whole seconds down and can flash a short message. start shows the view and
 * displays the first number. Each tick (message 1, posted one second after a number appears) shows
 * the next lower number, and reaching 0 hides the view and calls the finish listener. Message 2
 * hides the view half a second after showMessage.
 */
package com.seltavio.beautycamera.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.seltavio.beautycamera.R;

public class CountDownView extends FrameLayout {
    /**
     * Created without a Looper, so it handles messages on the thread that builds the view.
     */
    private final Handler handler = new TickHandler();
    /**
     * Seconds currently shown; 0 means no count is running.
     */
    private int remaining = 0;
    private TextView secondsView;
    private Animation tickAnimation;
    private FinishListener finishListener;

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tickAnimation = AnimationUtils.loadAnimation(context, R.anim.count_down_anim);
        tickAnimation.setFillAfter(true);
    }

    public boolean isCounting() {
        return remaining > 0;
    }

    private void showCount(int seconds) {
        remaining = seconds;
        if (remaining == 0) {
            setVisibility(View.INVISIBLE);
            // The finish listener must be set before a count ends, because it is called without a
            // null check. Example: start(3) shows 3, 2 and 1 a second apart and fires this at
            // about three seconds.
            finishListener.onFinished();
        } else {
            // Using the configuration locale renders the digits in that locale's digit set.
            String remainingStr = String.format(getResources().getConfiguration().locale, "%d", seconds);
            secondsView.setText(remainingStr);
            // reset and clearAnimation make the same Animation replay from its start on every
            // tick.
            tickAnimation.reset();
            secondsView.clearAnimation();
            secondsView.startAnimation(tickAnimation);
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        secondsView = findViewById(R.id.remaining_seconds);
        // The font file must be in the app assets; createFromAsset fails otherwise.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "Roboto-Light.ttf");
        secondsView.setTypeface(tf);
    }

    public void setCountDownFinishedListener(FinishListener listener) {
        finishListener = listener;
    }

    public void start(int seconds) {
        if (seconds <= 0) {
            Log.w("CAM_CountDownView", "Invalid input for countdown timer: " + seconds + " seconds");
            return;
        }

        setVisibility(View.VISIBLE);
        // A count still running is replaced, not joined by a second chain of ticks.
        handler.removeMessages(1);
        showCount(seconds);
    }

    /**
     * Cancels only pending ticks. A pending hide from showMessage still runs, and the finish
     * listener is not called.
     */
    public void stop() {
        if (remaining > 0) {
            remaining = 0;
            handler.removeMessages(1);
            setVisibility(View.GONE);
        }
    }

    public void showMessage(String message) {
        if (message == null) return;
        setVisibility(View.VISIBLE);
        secondsView.setText(message);
        tickAnimation.reset();
        secondsView.clearAnimation();
        secondsView.startAnimation(tickAnimation);
        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(2, 500);
    }

    private void hide() {
        setVisibility(View.GONE);
    }

    public interface FinishListener {
        void onFinished();
    }

    private class TickHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                showCount(remaining - 1);
            } else if (msg.what == 2) {
                hide();
            }
        }
    }
}
