/*
 * The top toolbar: a title, a back button and a right-side slot that holds either a send button or
 * an image button. In onActivityCreated the host, which must implement ToolbarListener, chooses
 * the slot. isSendMode shows the send button, and otherwise the right button shows, with isOkMode
 * switching its image to a gray-tinted OK icon. Every click is handed back to the activity through
 * the same interface.
 */
package com.seltavio.beautycamera.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavio.beautycamera.R;

public class ToolbarFragment extends BaseFragment {

    public interface ToolbarListener {
        void onBackClicked();

        void onRightClicked();

        boolean isSendMode();

        boolean isOkMode();

        void onSendClicked();

    }

    /**
     * Lets setTitle run before the view exists. onActivityCreated applies the stored text once
     * titleView is found.
     */
    private String title;
    private TextView titleView;
    private ImageView leftButton;
    private ImageView rightButton;
    private Button sendButton;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_toolbar_layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When the inherited hidden flag is set, no views are looked up or wired. titleView then
        // stays null, and setTitle only stores the text.
        if (hidden) {
            return;
        }
        titleView = getView().findViewById(R.id.title);
        // A null or empty title leaves the layout's own text in place.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        leftButton = getView().findViewById(R.id.left_bar_butotn);
        rightButton = getView().findViewById(R.id.right_bar_button);
        sendButton = getView().findViewById(R.id.messenger_send_button);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    ((ToolbarListener) getActivity()).onBackClicked();
                }
            }
        });

        // Cast once without a null check, so the host must be attached here. The send and OK modes
        // are read only at this point.
        final ToolbarListener listener = (ToolbarListener) getActivity();
        if (listener.isSendMode()) {
            sendButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.GONE);
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        ((ToolbarListener) getActivity()).onSendClicked();
                    }
                }
            });
        } else {
            sendButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.VISIBLE);
            // Clears any earlier tint, so only OK mode ends up tinted.
            rightButton.clearColorFilter();
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        ((ToolbarListener) getActivity()).onRightClicked();
                    }
                }
            });
            if (listener.isOkMode()) {
                rightButton.setImageResource(R.drawable.icon_ok);
                // SRC_IN fills the icon's visible pixels with gray_7f and keeps its shape.
                rightButton.setColorFilter(getResources().getColor(R.color.gray_7f), PorterDuff.Mode.SRC_IN);
            }
        }
    }

    public void setTitle(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
