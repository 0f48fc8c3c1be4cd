/*
 * Composite view that inflates a seek bar plus a text label and keeps the label showing the
 * current progress, placed horizontally over the thumb. The inner seek bar listener forwards each
 * event to an optional outside listener and then refreshes the label. updateText formats the
 * progress through an optional TextFormatter and then calls updateTextPosition. That position step
 * is also rerun after every global layout pass, so the label follows size changes.
 * setSeekBarCurrent refreshes the label directly as well.
 */
package com.seltavio.beautycamera.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.seltavio.util.FieldFinder;
import com.seltavio.beautycamera.R;

import java.lang.reflect.Field;

public class SeekBarWithTextView extends RelativeLayout {

    private SeekBar seekBar;
    private TextView textView;
    /**
     * Optional; while null the label shows the raw progress number.
     */
    private TextFormatter textFormatter;
    /**
     * Outside listener set through this view's setOnSeekBarChangeListener. The inner seek bar's
     * own listener slot is taken by initView, so callers must register here rather than on the
     * seek bar.
     */
    private SeekBar.OnSeekBarChangeListener changeListener;

    public SeekBarWithTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public SeekBarWithTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SeekBarWithTextView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Called from every constructor. Inflating with attachToRoot true adds the layout's children
     * to this RelativeLayout, which is why findViewById on this view finds seekbar and
     * seekbar_textview.
     */
    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.seekbar_textview, this, true);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        textView = (TextView) findViewById(R.id.seekbar_textview);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {
                if (changeListener != null) {
                    changeListener.onStopTrackingTouch(seekBar);
                }
                // The label is refreshed after forwarding, both when tracking stops and on every
                // progress change.
                updateText();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                if (changeListener != null) {
                    changeListener.onStartTrackingTouch(seekBar);
                }
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (changeListener != null) {
                    changeListener.onProgressChanged(seekBar, progress, fromUser);
                }
                updateText();
            }
        });

        // The label position depends on the seek bar's laid-out bounds, which are still zero
        // before layout, so it is recomputed after each global layout pass.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
           @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
           public void onGlobalLayout() {
               updateTextPosition();
           }
        });
    }

    private void updateText() {
        if (textFormatter == null) {
            textView.setText(seekBar.getProgress() + "");
        } else {
            textView.setText(textFormatter.formatText(seekBar.getProgress()));
        }

        updateTextPosition();
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        this.changeListener = listener;
    }

    public void setTextFormatter(TextFormatter formatter) {
        this.textFormatter = formatter;
    }

    public void setSeekBarMax(int max) {
        this.seekBar.setMax(max);
    }

    public void setSeekBarCurrent(int current) {
        this.seekBar.setProgress(current);
        updateText();
    }

    /**
     * Reads the seek bar's mThumb Drawable field through reflection, found by FieldFinder on the
     * runtime class. Returns null when the field is not found or cannot be read.
     */
    private Drawable getSeekBarThumb() {
        Field field = FieldFinder.findField(seekBar.getClass(), "mThumb", Drawable.class);
        if (field != null) {
            field.setAccessible(true);
            try {
                return (Drawable) field.get(seekBar);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    
    private void updateTextPosition() {
        // Returns early for a max of 0, which would otherwise divide by zero in the scale
        // computation below.
        if (seekBar.getMax() == 0) {
            return;
        }
        
        int seekbarLeft = seekBar.getLeft() + seekBar.getPaddingLeft();
        int seekbarWidth = seekBar.getRight() - seekBar.getPaddingRight() - seekbarLeft;
        // Worked example: with a padding-adjusted left of 20, a track width of 200 and progress 30
        // of max 100, the scale is 60. With a label 40 wide, x = 20 + 60 - 20 = 60, which centres
        // the label over the thumb. Multiplying before dividing keeps integer precision.
        int seekBarScale = seekBar.getProgress() * seekbarWidth / seekBar.getMax();
        
        int left = seekbarLeft + seekBarScale - textView.getWidth() / 2;
        textView.setX(left);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public int getTextViewLeftMargin() {
        int seekbarLeft = seekBar.getLeft() + seekBar.getPaddingLeft();
        int seekbarWidth = seekBar.getRight() - seekBar.getPaddingRight() - seekbarLeft;
        int seekBarScale = seekBar.getProgress() * seekbarWidth / seekBar.getMax();

        return seekbarLeft + seekBarScale - textView.getWidth() / 2;
    }

    /**
     * Lets callers turn a progress value into the label's text, for example to append a unit.
     */
    public interface TextFormatter {
        String formatText(int progress);
    }

}
