/*
 * Entry card that opens the app wall and shows a new-badge on its button until the wall is opened
 * on the current day. The day is stored in Preferences as days since the epoch. It is compared
 * when the card is inflated and rewritten on each click, after which any listener given through
 * setOnClickListener runs.
 */
package com.seltavio.beautycamera.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.promote.mobvista.AppWall;

import com.seltavio.beautycamera.R;
import com.seltavio.beautycamera.settings.Preferences;

public class AppWallCard extends LinearLayout {

    TextView button;
    ImageView icon;
    OnClickListener clickListener;

    public AppWallCard(Context context) {
        super(context);
        init(context);
    }

    public AppWallCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public AppWallCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.app_wall_entrance_card, this);
        button = (TextView) findViewById(R.id.app_wall_btn);
        icon = (ImageView) findViewById(R.id.app_wall_icon);
        // the "new" badge is hidden while the last click falls into the current day
        if ((System.currentTimeMillis() / DateUtils.DAY_IN_MILLIS) == Preferences.getAppwallClickTime(context)) {
            button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            button.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sign_newmob, 0);
        }
        // Posting defers the start until the constructor has returned. The cast throws
        // ClassCastException unless shoppingbag is an animation drawable.
        icon.post(() -> {
            icon.setImageResource(R.drawable.shoppingbag);
            ((AnimationDrawable) icon.getDrawable()).start();
        });
        findViewById(R.id.app_wall_entrance).setOnClickListener(v -> {
            AppWall.open(context);
            // Storing the day number keeps the badge hidden on the next inflate within the same
            // day.
            Preferences.setAppwallClickTime(context, System.currentTimeMillis() / DateUtils.DAY_IN_MILLIS);
            button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        });
    }

    /**
     * The listener is stored instead of being set on the card, so it runs from the entrance view's
     * handler after the wall has opened and the day is saved.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }
}
