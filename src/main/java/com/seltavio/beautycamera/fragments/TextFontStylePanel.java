/*
 * A text style panel with a color selector bar and three alignment buttons. On creation it reads
 * the current TextStyle from the host, which must be an AbstractEditActivity, and marks the
 * alignment button that matches it without notifying anyone. After that, alignment clicks select
 * one button and report a Layout.Alignment, and color picks are forwarded. Both go through the
 * TextFragment.TextListener given to setListener, and nothing is reported while it is null.
 */
package com.seltavio.beautycamera.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltavio.beautycamera.AbstractEditActivity;
import com.seltavio.beautycamera.R;
import com.seltavio.beautycamera.item.TextStyle;
import com.seltavio.beautycamera.ui.ColorSelectorBar;
import com.seltavio.beautycamera.util.ViewUtils;

import java.util.Arrays;
import java.util.List;

public class TextFontStylePanel extends Fragment implements View.OnClickListener {

    private Activity activity;
    private TextFragment.TextListener listener;

    public void setListener(TextFragment.TextListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The middle, left and right buttons, in that order. ViewUtils.selectOne gets this group
     * together with the view to mark.
     */
    private List<View> alignmentViews;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_text_fontstyle_layout, parent, false);

        ColorSelectorBar fontColors = root.findViewById(R.id.font_color_selector_bar);

        View alignmentMiddle = root.findViewById(R.id.alignment_middle);
        View alignmentLeft = root.findViewById(R.id.alignment_left);
        View alignmentRight = root.findViewById(R.id.alignment_right);
        alignmentMiddle.setOnClickListener(this);
        alignmentLeft.setOnClickListener(this);
        alignmentRight.setOnClickListener(this);
        // Must be built before updateAlignment below, which passes this group to
        // ViewUtils.selectOne to mark the initial choice.
        alignmentViews = Arrays.asList(alignmentMiddle, alignmentLeft, alignmentRight);

        // The cast throws ClassCastException unless the host is an AbstractEditActivity.
        TextStyle textStyle = ((AbstractEditActivity) activity).getTextStyle();

        applyBlendMode(textStyle.getBlendMode(), root);
        updateAlignment(textStyle.getAlignment(), root);

        // The listener field is read when a color is picked, so a listener set after creation
        // still receives picks.
        fontColors.setColorSelectionListener(new ColorSelectorBar.ColorListener() {
            @Override
            public void onColorSelected(int color) {
                if (listener != null) {
                    listener.onColorSelected(color);
                }
            }
        });

        return root;
    }

    /**
     * Maps ALIGN_CENTER to the middle button, ALIGN_NORMAL to the left button and ALIGN_OPPOSITE
     * to the right button. It only marks the button and never calls the listener.
     */
    private void updateAlignment(Layout.Alignment alignment, View root) {
        switch (alignment) {
            case ALIGN_CENTER:
                ViewUtils.selectOne(alignmentViews, root.findViewById(R.id.alignment_middle));
                break;
            case ALIGN_NORMAL:
                ViewUtils.selectOne(alignmentViews, root.findViewById(R.id.alignment_left));
                break;
            case ALIGN_OPPOSITE:
                ViewUtils.selectOne(alignmentViews, root.findViewById(R.id.alignment_right));
                break;
        }
    }

    private void applyBlendMode(PorterDuff.Mode blendMode, View root) {

    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onClick(View v) {
        int selectedId = v.getId();
        // Stays null for any other view id, which skips the listener call below.
        Layout.Alignment alignment = null;
        switch (selectedId) {
            case R.id.alignment_middle:
                alignment = Layout.Alignment.ALIGN_CENTER;
                ViewUtils.selectOne(alignmentViews, v);
                break;
            case R.id.alignment_left:
                alignment = Layout.Alignment.ALIGN_NORMAL;
                ViewUtils.selectOne(alignmentViews, v);
                break;
            case R.id.alignment_right:
                alignment = Layout.Alignment.ALIGN_OPPOSITE;
                ViewUtils.selectOne(alignmentViews, v);
                break;
        }
        // Both a recognised button and a set listener are needed. A click with no listener still
        // moves the visual selection.
        if (alignment != null && listener != null) {
            listener.onAlignmentSelected(alignment);
        }
    }
}
