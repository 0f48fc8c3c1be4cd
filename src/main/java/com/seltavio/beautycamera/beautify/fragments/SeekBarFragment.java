/*
 * A panel with a title, a SeekBarWithTextView and cancel and submit buttons. Each setter stores
 * its value and also applies it when the view is already built, and initViews applies every stored
 * value. Because of this, setters can be called before or after the view is created.
 * onViewStateRestored applies the stored position again after the framework restores view state.
 * The two buttons report through SoftInputListener: cancel calls onShown and submit calls
 * onHidden.
 */
package com.seltavio.beautycamera.beautify.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.seltavio.beautycamera.R;
import com.seltavio.beautycamera.fragments.BaseFragment;
import com.seltavio.beautycamera.listener.SoftInputListener;
import com.seltavio.beautycamera.ui.SeekBarWithTextView;

public class SeekBarFragment extends BaseFragment {
    private TextView titleView;
    private SeekBarWithTextView seekBar;
    private SoftInputListener panelListener;
    private String title;
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener;
    private SeekBarWithTextView.TextFormatter textFormatter;
    /**
     * Stored so initViews can apply them to a seek bar created later.
     */
    private int max;
    private int current;

    @Override
    protected int getLayoutId() {
        return R.layout.ui_seekbar_panel;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    public void initViews() {
        View v = getView();
        ImageView cancel = (ImageView) v.findViewById(R.id.panel_cancel);
        ImageView submit = (ImageView) v.findViewById(R.id.panel_submit);
        titleView = (TextView) v.findViewById(R.id.panel_title);
        // A null title leaves the layout's own text in place.
        if (title != null) {
            titleView.setText(title);
        }
        seekBar = (SeekBarWithTextView) v.findViewById(R.id.panel_seekbar);
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        seekBar.setTextFormatter(textFormatter);
        // Max is set before current, so the position is set against the final range.
        seekBar.setSeekBarMax(max);
        seekBar.setSeekBarCurrent(current);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel reports through onShown and is skipped while no panelListener is set.
                if (panelListener != null) {
                    panelListener.onShown();
                }
            }
        });

        // submit calls onHidden and needs panelListener to be set.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                panelListener.onHidden();
            }
        });
    }

    public void setTitle(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        this.seekBarChangeListener = listener;
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(listener);
        }

    }

    public void setTextFormatter(SeekBarWithTextView.TextFormatter formatter) {
        this.textFormatter = formatter;
        if (seekBar != null) {
            seekBar.setTextFormatter(formatter);
        }
    }

    /**
     * Runs after onViewCreated has bound seekBar; setting current again means the stored value
     * wins over any restored position.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        seekBar.setSeekBarCurrent(current);
    }

    public void setSeekBarMax(int max) {
        this.max = max;
        if (seekBar != null) {
            seekBar.setSeekBarMax(max);
        }
    }

    public void setSeekBarCurrent(int current) {
        this.current = current;
        if (seekBar != null) {
            seekBar.setSeekBarCurrent(current);
        }
    }


    /**
     * Returns the listener that both panel buttons call.
     */
    public SoftInputListener getPanelListener() {
        return panelListener;
    }

    public void setPanelListener(SoftInputListener panelListener) {
        this.panelListener = panelListener;
    }
}
