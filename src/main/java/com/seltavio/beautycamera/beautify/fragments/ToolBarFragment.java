/*
 * A toolbar with back, next and title views and either a send or a save button. Each button is
 * wired to a small listener that calls into the host activity, which must implement
 * ToolBarListener. initViews asks the activity, through isSendMode, which of the send and save
 * buttons to show. In save mode it may switch the save icon to a gray ok mark. The title can be
 * set before or after the view exists.
 */
package com.seltavio.beautycamera.beautify.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavio.beautycamera.R;
import com.seltavio.beautycamera.fragments.BaseFragment;

public class ToolBarFragment extends BaseFragment {

    private ImageView leftBarButton;
    private TextView titleView;
    private TextView nextButton;
    /**
     * Kept so initViews can show a title that was set before the view existed.
     */
    private String title;
    private Button sendButton;
    private ImageView saveButton;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_toolbar;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    private void initViews() {
        titleView = (TextView) getView().findViewById(R.id.title);
        // An empty or null stored title leaves the layout's own text.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        leftBarButton = (ImageView) getView().findViewById(R.id.left_bar_butotn);
        nextButton = (TextView) getView().findViewById(R.id.next);
        sendButton = (Button) getView().findViewById(R.id.messenger_send_button);
        leftBarButton.setOnClickListener(ToolBarBackClickListener.create(this));
        nextButton.setOnClickListener(ToolBarNextClickListener.create(this));
        saveButton = (ImageView) getView().findViewById(R.id.save);
        // In save mode the branch below replaces this with the done listener; both call
        // onSaveClicked.
        saveButton.setOnClickListener(ToolBarSaveClickListener.create(this));

        // The cast throws ClassCastException if the host activity does not implement
        // ToolBarListener.
        ToolBarListener listener = (ToolBarListener) getActivity();
        if (listener.isSendMode()) {
            sendButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.GONE);
            sendButton.setOnClickListener(ToolBarSendClickListener.create(this));
        } else {
            sendButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.VISIBLE);
            // Clears any earlier tint before the optional ok icon sets its own.
            saveButton.clearColorFilter();
            saveButton.setOnClickListener(ToolBarDoneClickListener.create(this));
            if (listener.shouldShowOkIcon()) {
                saveButton.setImageResource(R.drawable.icon_ok);
                // SRC_IN paints the icon's opaque pixels gray and keeps its shape.
                saveButton.setColorFilter(getResources().getColor(R.color.gray_7f), PorterDuff.Mode.SRC_IN);
            }
        }
    }

    public void setTitle(String title) {
        // initViews skips an empty stored title, but this setter shows any value at once if the
        // view exists.
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        leftBarButton = null;
        nextButton = null;
        titleView = null;
    }


    /**
     * Implemented by the host activity; every toolbar click listener casts getActivity to this
     * type.
     */
    public interface ToolBarListener {
        void onBackClicked();

        void onNextClicked();

        void onSaveClicked();

        boolean isSendMode();

        void onSendClicked();

        boolean shouldShowOkIcon();
    }
}
