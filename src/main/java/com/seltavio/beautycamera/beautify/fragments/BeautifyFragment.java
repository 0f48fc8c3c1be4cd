package com.seltavio.beautycamera.beautify.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.seltavio.beautycamera.R;
import com.seltavio.beautycamera.fragments.BaseFragment;
import com.seltavio.beautycamera.ui.SeekBarWithTextView;

/**
 * Panel with a single slider. The listener, max and current may be set before the view exists.
 */
public class BeautifyFragment extends BaseFragment {

    private SeekBarWithTextView seekBar;

    private SeekBar.OnSeekBarChangeListener seekBarListener;

    private int max;

    private int current;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindSeekBar();
    }

    public void bindSeekBar() {
        // Runs from onViewCreated, so getView() is not null here.
        seekBar = (SeekBarWithTextView)getView().findViewById(R.id.smooth_seekbar);
        // Attaches a listener, max and current that were set before the view existed (a max of 0:
        // none was set). Max goes in before current.
        if(seekBarListener != null) {
            seekBar.setOnSeekBarChangeListener(seekBarListener);
        }
        if(max > 0) {
            seekBar.setSeekBarMax(max);
            seekBar.setSeekBarCurrent(current);
        }
    }

    public void setSeekBarListener(SeekBar.OnSeekBarChangeListener seekBarListener) {
        this.seekBarListener = seekBarListener;
        if(seekBar != null) {
            seekBar.setOnSeekBarChangeListener(this.seekBarListener);
        }
    }

    public void setSeekBarMax(int max) {
        // max and current are applied at once when the slider is already bound, and by
        // bindSeekBar otherwise.
        this.max = max;
        if(seekBar != null) {
            seekBar.setSeekBarMax(max);
        }
    }

    public void setSeekBarCurrent(int current) {
        this.current = current;
        if(seekBar != null) {
            seekBar.setSeekBarCurrent(current);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_beautify;
    }
}
