/*
 * Styles and animates views. It marks one view in a list as selected by recolouring text and
 * tinting images through every nested child. It rewrites margins on frame, linear and relative
 * layout params, and fades views in or out with AlphaAnimation. The fade helpers set visibility
 * and enabled state themselves, so fadeIn only animates views that are not yet visible and fadeOut
 * only visible ones.
 */
package com.seltavio.beautycamera.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltavio.beautycamera.R;

import java.util.List;

public class ViewUtils {

    /**
     * Walks a view tree depth-first and recolours only leaves. TextView leaves, buttons included,
     * get one of two text colours; ImageView leaves get a colour filter or have it cleared; any
     * other leaf is left alone.
     */
    private static void setColorSelected(View view, boolean selected)
    {
        if(view instanceof ViewGroup)
        {
            ViewGroup group = ((ViewGroup) view);
            for(int i = 0; i < group.getChildCount(); i++)
            {
                View item = group.getChildAt(i);
                setColorSelected(item, selected);
            }
        }
        else
        {
            int colorSelected = view.getResources().getColor(R.color.text_font_selected_color);
            int color = view.getResources().getColor(R.color.text_font_color);
            if(view instanceof TextView)
            {
                ((TextView) view).setTextColor(selected ? colorSelected : color);
            }
            else if(view instanceof ImageView)
            {
                if(selected)
                {
                    ((ImageView) view).setColorFilter(colorSelected);
                }
                else
                {
                    ((ImageView) view).clearColorFilter();
                }
            }
        }
    }

    /**
     * Compares by reference, so only the exact selectedItem instance is highlighted. If it is null
     * or not in the list, every view is shown unselected.
     */
    public static void selectOne(List<View> views, View selectedItem)
    {
        for(View view : views)
        {
            boolean selected = view == selectedItem;
            setColorSelected(view, selected);
        }
    }

    /**
     * Mutates params in place for the three known layout types, then sets them back on v so it is
     * laid out again. Any other LayoutParams type is applied unchanged.
     */
    public static void setViewMargins(View v, ViewGroup.LayoutParams params, int left, int top) {

        if (params instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) params;
            layoutParams.setMargins(left, top, layoutParams.width + left, layoutParams.height + top); //substitute parameters for left, top, right, bottom
        }
        else if(params instanceof LinearLayout.LayoutParams)
        {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) params;
            layoutParams.setMargins(left, top, layoutParams.width + left, layoutParams.height + top); //substitute parameters for left, top, right, bottom

        }
        else if(params instanceof RelativeLayout.LayoutParams)
        {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) params;
            layoutParams.setMargins(left, top, layoutParams.width + left, layoutParams.height + top); //substitute parameters for left, top, right, bottom
        }
        v.setLayoutParams(params);
    }


    public static void animateAlpha(View view, float from, float to, long duration)
    {
        // A null or already visible view is left alone, so repeated fadeIn calls do not restart
        // the animation.
        if(view != null && view.getVisibility() != View.VISIBLE)
        {
            view.setVisibility(View.VISIBLE);

            Animation animation = new AlphaAnimation(from, to);
            animation.setDuration(duration);
            // Clearing first cancels any fade still running on the view before the new one starts.
            view.clearAnimation();
            view.startAnimation(animation);
        }
        else return;
    }

    public static void fadeIn(View view)
    {
        animateAlpha(view, 0f, 1f, 500);
        // Runs even when animateAlpha did nothing, so a visible but disabled view is re-enabled.
        if(view != null) view.setEnabled(true);
    }

    public static void fadeOut(View view)
    {
        // Views that are INVISIBLE or GONE are skipped; only VISIBLE ones are faded.
        if(view == null || view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        // Disabled before fading so the view stops taking clicks at once.
        view.setEnabled(false);

        Animation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(500);
        view.clearAnimation();
        view.startAnimation(animation);

        // Visibility becomes GONE right after the animation starts, so the view drops out of
        // layout immediately rather than when the fade ends.
        view.setVisibility(View.GONE);
    }
}
