/*
 * Panel with a title, a SeekBarWithTextView, and cancel and submit icons, inflated from
 * ui_seekbar_panel. The seek bar setters pass straight through to the inner bar. The two icon
 * clicks call the PanelListener read at click time and are ignored while it is null.
 */
package com.seltavio.beautycamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.seltavio.beautycamera.R;

public class SeekBarPanel extends RelativeLayout {
    private TextView titleView;
    private SeekBarWithTextView seekBar;
    private PanelListener listener;

    public SeekBarPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SeekBarPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Public, but calling it again inflates a second set of children into the panel.
     */
    public void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.ui_seekbar_panel, this, true);

        // The four ids must exist in ui_seekbar_panel. Otherwise the icon lookups throw at
        // setOnClickListener, and the title and seek bar setters throw later.
        ImageView cancel = findViewById(R.id.panel_cancel);
        ImageView submit = findViewById(R.id.panel_submit);
        titleView = findViewById(R.id.panel_title);
        seekBar = findViewById(R.id.panel_seekbar);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSubmit();
                }
            }
        });
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        // The string is resolved through the context, so an unknown id throws
        // Resources.NotFoundException.
        titleView.setText(getContext().getString(resId));
    }

    /**
     * The panel keeps no copy of this listener; it lives only on the inner seek bar.
     */
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        seekBar.setOnSeekBarChangeListener(listener);
    }

    public void setTextFormatter(SeekBarWithTextView.TextFormatter formatter) {
        seekBar.setTextFormatter(formatter);
    }

    public void setSeekBarMax(int max) {
        seekBar.setSeekBarMax(max);
    }

    public void setSeekBarCurrent(int current) {
        seekBar.setSeekBarCurrent(current);
    }

    public void setListener(PanelListener listener) {
        this.listener = listener;
    }

    public PanelListener getListener() {
        return listener;
    }

    public interface PanelListener {

        void onCancel();

        void onSubmit();
    }
}
