/*
 * A sticker set picker with an emoji button and a text button, both routed through handleClick to
 * the hosting activity cast to StickerSetListener, so the host must implement that interface. The
 * "New_emoji" preference, which defaults to true, decides whether the emoji "new" badge shows when
 * the view is set up, and it is written false on an emoji click.
 */
package com.seltavio.beautycamera.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.seltavio.beautycamera.R;
import com.seltavio.beautycamera.settings.Preferences;
import com.seltavio.beautycamera.ui.CenterTextView;

public class StickerSetFragment extends BaseFragment {

    public interface StickerSetListener {
        void onEmojiClicked();

        void onTextClicked();
    }

    /**
     * Returns early once the fragment is detached, because the cast below needs a host. Ids other
     * than the two buttons fall through and do nothing.
     */
    protected void handleClick(View v) {
        if (getActivity() == null) {
            return;
        }
        StickerSetListener listener = (StickerSetListener) getActivity();
        switch (v.getId()) {
            case R.id.btn_emoji:
                // Opening the emoji set once hides its "new" badge for good
                Preferences.putBoolean(getContext(), "New_emoji", false);
                emojiNewFeature.setVisibility(View.GONE);
                listener.onEmojiClicked();
                break;
            case R.id.btn_text:
                listener.onTextClicked();
                break;
        }
    }

    private CenterTextView emojiButton;
    private CenterTextView textButton;
    private ImageView emojiNewFeature;

    @Override
    protected int getLayoutId() {
        return R.layout.sticker_sets;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        emojiButton = getView().findViewById(R.id.btn_emoji);
        textButton = getView().findViewById(R.id.btn_text);
        emojiNewFeature = getView().findViewById(R.id.emoji_new_feature);

        // A missing key reads as true, so the badge shows until an emoji click first stores false.
        boolean showNewEmojiCategory = Preferences.getBoolean(getContext(), "New_emoji", true);
        if (showNewEmojiCategory) {
            emojiNewFeature.setVisibility(View.VISIBLE);
        } else {
            emojiNewFeature.setVisibility(View.GONE);
        }

        // One shared listener serves both buttons, and handleClick tells them apart by view id.
        // emojiNewFeature is found before this listener is attached, so a click always has a badge
        // view to hide.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(v);
            }
        };
        emojiButton.setOnClickListener(listener);
        textButton.setOnClickListener(listener);
    }
}
