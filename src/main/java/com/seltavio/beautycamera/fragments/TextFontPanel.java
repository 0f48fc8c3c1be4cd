/*
 * A font picker that builds one TextView per entry of fontNames, each rendered in its own asset
 * typeface, inside the font list layout. fontNames and fontFiles are parallel arrays, so row i
 * shows label i and a click on it reports fontFiles[i] through
 * TextFragment.TextListener.onFontSelected. fontViews keeps the created rows in the same order so
 * a clicked view can be mapped back to its index and recolored. It is cleared when the view is
 * destroyed, while selectedIndex survives.
 */
package com.seltavio.beautycamera.fragments;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltavio.beautycamera.R;

import java.util.ArrayList;
import java.util.List;

public class TextFontPanel extends Fragment implements View.OnClickListener {

    private Activity activity;
    private TextFragment.TextListener listener;
    /**
     * Display labels, 17 entries. They must match fontFiles in length and order because
     * onCreateView indexes both with the same i.
     */
    private static String[] fontNames = new String[]{
            "Roboto-Medium", "PermanentMarker", "BEBAS", "Aileron", "Roboto-Thin", "CaviarDreams", "Aleo",
            "AmaticSC", "Daniel", "SEASRN", "AlexBrush", "PUSAB", "Lobster", "Blackout-2am",
            "Blackout-Midnight", "Roboto-Regular", "RobotoCondensed"
    };
    /**
     * Asset file names for Typeface.createFromAsset. Entry i renders label i and is the string
     * reported when row i is clicked.
     */
    private static String[] fontFiles = new String[]{
            "Roboto-Medium.ttf", "PermanentMarker.ttf", "BEBAS.ttf", "Aileron.otf", "Roboto-Thin.ttf", "CaviarDreams.ttf",
            "Aleo-Regular.otf", "AmaticSC-Regular.ttf", "danielbd.ttf", "SEASRN.ttf", "AlexBrush-Regular.ttf",
            "PUSAB.otf", "Lobster_1.3.otf", "Blackout-2am.ttf", "Blackout-Midnight.ttf", "Roboto-Regular.ttf",
            "RobotoCondensed-Regular.ttf"
    };


    public void setListener(TextFragment.TextListener listener) {
        this.listener = listener;
    }

    private List<TextView> fontViews = new ArrayList<>();
    /**
     * Index into fontViews and fontFiles of the last clicked row. It starts at 0 and is not reset
     * when the view is destroyed.
     */
    private int selectedIndex;

    @Override
    public void onAttach(Activity activity) {
        // Kept as the context for creating rows and for reading assets and resources in
        // onCreateView.
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_text_font_layout, parent, false);
        LinearLayout fontList = root.findViewById(R.id.font_list_layout);
        for (int i = 0; i < fontNames.length; i++) {
            TextView textView = new TextView(activity);
            textView.setText(fontNames[i]);
            textView.setGravity(Gravity.CENTER);
            // Loads a new Typeface from assets for every row each time the view is built.
            textView.setTypeface(Typeface.createFromAsset(activity.getAssets(), fontFiles[i]));
            textView.setTextColor(activity.getResources().getColor(R.color.text_font_color));
            // setTextSize(float) takes scaled pixels, so rows follow the user's font scale.
            textView.setTextSize(24);
            // The row height is the text_font_height dimension converted to pixels, with the
            // fraction dropped by the int cast.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) activity.getResources().getDimension(R.dimen.text_font_height)
            );
            textView.setOnClickListener(this);

            textView.setLayoutParams(params);
            fontList.addView(textView);
            fontViews.add(textView);
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, a recreated view would append 17 new rows after the stale ones. Indices
        // found for the new rows would then run from 17 to 33, past the end of fontFiles.
        fontViews.clear();
    }

    @Override
    public void onClick(View v) {
        // selectedIndex is updated before reporting, so the listener gets the clicked row's file.
        // For example, the third row reports BEBAS.ttf.
        selectFontView(v);
        if (listener != null) {
            listener.onFontSelected(fontFiles[selectedIndex]);
        }
    }

    /**
     * Matches by identity over every row. If v is not among them, selectedIndex keeps its old
     * value and only the colors are repainted.
     */
    private void selectFontView(View v) {
        int index = 0;
        for (TextView fv : fontViews) {
            if (fv == v) {
                selectedIndex = index;
            }
            index++;
        }
        refreshColors();
    }

    private void refreshColors() {
        int def = getResources().getColor(R.color.text_font_color);
        int selected = getResources().getColor(R.color.text_font_selected_color);
        // Paints the row at selectedIndex in the selected color and every other row in the default
        // color.
        TextView selectedView = fontViews.get(selectedIndex);
        for (TextView fv : fontViews) {
            fv.setTextColor(fv == selectedView ? selected : def);
        }
    }
}
