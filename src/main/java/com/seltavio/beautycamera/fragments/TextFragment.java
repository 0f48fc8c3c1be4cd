/*
 * The text editing bar, with cancel and apply buttons plus three mode buttons: keyboard, font
 * style and font. Cancel and apply go to the host as ConfirmBarFragment.OnConfirmActionListener. A
 * mode click swaps the three icons so only the chosen one shows its selected drawable, then tells
 * the ModeListener the button id. Keyboard mode removes both child panels, while the other two
 * show a TextFontStylePanel or a TextFontPanel in text_child_fragment. Each panel is created once,
 * with the TextListener held at that moment.
 */
package com.seltavio.beautycamera.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Layout;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.seltavio.beautycamera.R;

public class TextFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Read only in onActivityCreated, so it must be set before then to change the starting mode.
     */
    public void setKeyboardMode(boolean keyboardMode) {
        this.keyboardMode = keyboardMode;
    }

    public interface ModeListener {
        void onModeChanged(int mode);
    }

    public interface TextListener {
        void onColorSelected(int color);

        void onBlendModeSelected(PorterDuff.Mode mode);

        void onAlignmentSelected(Layout.Alignment alignment);

        void onFontSelected(String fontName);
    }

    private ImageButton keyboardButton;
    private ImageButton fontButton;
    private ImageButton fontStyleButton;
    private TextFontPanel fontPanel;
    private TextFontStylePanel fontStylePanel;
    private ModeListener modeListener;
    private TextListener listener;
    private FrameLayout spaceHolder;
    private Activity activity;
    /**
     * With the default true, the keyboard icon starts selected and the mode listener first
     * receives text_keyboard_btn.
     */
    private boolean keyboardMode = true;
    /**
     * When true, font style and font clicks return before changing anything. Only setButtonsLocked
     * changes it.
     */
    private boolean locked = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ImageView cancelBtn = getView().findViewById(R.id.btn_cancel);
        ImageView applyBtn = getView().findViewById(R.id.btn_apply);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host may be gone by the time the click arrives. The cast needs the host to
                // implement OnConfirmActionListener.
                if (getActivity() != null) {
                    ((ConfirmBarFragment.OnConfirmActionListener) getActivity()).onCancelClicked();
                }
            }
        });

        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    ((ConfirmBarFragment.OnConfirmActionListener) getActivity()).onSubmitClicked();
                }
            }
        });
        keyboardButton = getView().findViewById(R.id.text_keyboard_btn);
        fontStyleButton = getView().findViewById(R.id.text_fontstyle_btn);
        fontButton = getView().findViewById(R.id.text_font_btn);
        keyboardButton.setOnClickListener(this);
        fontStyleButton.setOnClickListener(this);
        fontButton.setOnClickListener(this);

        spaceHolder = getView().findViewById(R.id.space_holder);

        if (keyboardMode) {
            // Only the keyboard icon is set here. The other two keep the drawables from the
            // layout.
            keyboardButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_keyboard_selected));
        }
        if (activity != null && modeListener != null) {
            // Reports 0 instead of a button id when keyboardMode is false.
            modeListener.onModeChanged(keyboardMode ? R.id.text_keyboard_btn : 0);
        }
    }

    /**
     * Looks the id up across the whole activity, not just this fragment, and runs onClick as if it
     * were tapped. A detached fragment or an unknown id does nothing.
     */
    public void clickById(int id) {
        if (activity == null) {
            return;
        }
        View v = activity.findViewById(id);
        if (v != null) {
            onClick(v);
        }
    }

    @Override
    public void onClick(View v) {

        // Dereferences getActivity() unchecked, so the fragment must be attached when onClick
        // runs.
        Resources res = getActivity().getResources();
        int id = v.getId();
        FragmentManager fm = getChildFragmentManager();
        switch (id) {
            case R.id.text_keyboard_btn:
                Log.d("", "text_keyboard_btn");
                keyboardButton.setImageDrawable(res.getDrawable(R.drawable.icon_keyboard_selected));
                fontStyleButton.setImageDrawable(res.getDrawable(R.drawable.icon_fontstyle));
                fontButton.setImageDrawable(res.getDrawable(R.drawable.icon_font));

                if (modeListener != null) {
                    modeListener.onModeChanged(R.id.text_keyboard_btn);
                }

                // setSpaceHolderVisible is the only other place that changes this holder.
                spaceHolder.setVisibility(View.GONE);

                // Removes the panels by the same class-name tags that replaceFragment uses below,
                // so either shown panel is found.
                FragmentHelper.removeFragment(fm, TextFontPanel.class.getName());
                FragmentHelper.removeFragment(fm, TextFontStylePanel.class.getName());
                break;
            case R.id.text_fontstyle_btn:
                // A locked click leaves the icons, the mode listener and the shown panel as they
                // were.
                if (locked) {
                    return;
                }
                fontStyleButton.setImageDrawable(res.getDrawable(R.drawable.icon_fontstyle_selected));
                keyboardButton.setImageDrawable(res.getDrawable(R.drawable.icon_keyboard));
                fontButton.setImageDrawable(res.getDrawable(R.drawable.icon_font));
                if (modeListener != null) {
                    modeListener.onModeChanged(R.id.text_fontstyle_btn);
                }
                // Created lazily and then kept. A listener passed to setListener afterwards does
                // not reach an existing panel.
                if (fontStylePanel == null) {
                    fontStylePanel = new TextFontStylePanel();
                    fontStylePanel.setListener(listener);
                }
                FragmentHelper.replaceFragment(fm, fontStylePanel, TextFontStylePanel.class.getName(), R.id.text_child_fragment, false);
                break;
            case R.id.text_font_btn:
                if (locked) {
                    return;
                }
                fontButton.setImageDrawable(res.getDrawable(R.drawable.icon_font_selected));
                fontStyleButton.setImageDrawable(res.getDrawable(R.drawable.icon_fontstyle));
                keyboardButton.setImageDrawable(res.getDrawable(R.drawable.icon_keyboard));
                if (modeListener != null) {
                    modeListener.onModeChanged(R.id.text_font_btn);
                }
                if (fontPanel == null) {
                    fontPanel = new TextFontPanel();
                    fontPanel.setListener(listener);
                }
                FragmentHelper.replaceFragment(fm, fontPanel, TextFontPanel.class.getName(), R.id.text_child_fragment, false);
                break;
        }
    }

    public void setSpaceHolderVisible(boolean visible) {
        if (spaceHolder != null) {
            spaceHolder.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Acts only on a real change and needs the buttons from onActivityCreated. setAlpha(int) takes
     * 0 to 255, so 51 dims the two panel buttons to 20% opacity and 255 restores them. The
     * keyboard button is never dimmed.
     */
    public void setButtonsLocked(boolean value) {
        if (locked != value) {
            locked = value;
            if (locked) {
                fontStyleButton.setAlpha(51);
                fontButton.setAlpha(51);
            } else {
                fontStyleButton.setAlpha(255);
                fontButton.setAlpha(255);
            }
        }
    }

    public void setModeListener(ModeListener modeListener) {
        this.modeListener = modeListener;
    }

    public void setListener(TextListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_text_layout;
    }
}
