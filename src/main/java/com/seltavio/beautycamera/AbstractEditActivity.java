/*
 * Base activity for editing screens that place text and image items over a preview. It infers the
 * soft keyboard state from the root view's height against the content height from the first layout
 * pass. It watches the middle layout's size so subclasses can lay out again and the preview can be
 * shifted vertically to keep a selected text item in view. Showing text input swaps the top
 * ToolbarFragment for an inline EditText. A TextWatcher then feeds typed text into textStyle and
 * the overlay, and handles a placeholder string. Subclasses must assign handler, middleLayout,
 * previewLayout, overlayView and bottomBarController before these listeners fire.
 */
package com.seltavio.beautycamera;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.seltavio.beautycamera.fragments.ConfirmBarFragment;
import com.seltavio.beautycamera.fragments.FragmentHelper;
import com.seltavio.beautycamera.fragments.TextFragment;
import com.seltavio.beautycamera.fragments.ToolbarFragment;
import com.seltavio.beautycamera.item.BaseItem;
import com.seltavio.beautycamera.item.ImageItem;
import com.seltavio.beautycamera.item.ItemHolder;
import com.seltavio.beautycamera.item.StickerOverlayView;
import com.seltavio.beautycamera.item.TextItem;
import com.seltavio.beautycamera.item.TextStyle;
import com.seltavio.beautycamera.listener.SoftInputResultReceiver;
import com.seltavio.beautycamera.settings.Preferences;

public abstract class AbstractEditActivity extends BaseActivity implements ConfirmBarFragment.OnConfirmActionListener{

    public interface OnLayoutStateListener{
        void onStateChanged(boolean xFree, boolean yFree);
    }
    protected ImageView verticalGuide;
    protected ImageView horizontalGuide;
    protected View editRootView;
    protected FrameLayout previewLayout;
    protected FrameLayout middleLayout;

    protected Handler handler;
    /**
     * Stays -1 until a subclass sets it; keyboard changes act only in mode 6, and the text input
     * layout opens only in modes 6 and 7.
     */
    protected int editMode = -1;
    /**
     * Zero until the first global layout records the content view height; that height is the
     * baseline for keyboard detection.
     */
    protected int fullHeight =  0;
    /**
     * Captured once, on the first non-empty middle layout measure after fullHeight is known;
     * updatePreviewLayout compares the current height against it.
     */
    protected int initialMiddleHeight = 0;
    protected int selectedButtonId = 0;
    protected boolean textModeLocked = false;
    protected int middleLayoutWidth = 0;
    protected int middleLayoutHeight = 0;

    protected StickerOverlayView overlayView;
    protected EditText editText;
    protected InputMethodManager inputMethodManager;
    private SoftInputResultReceiver softInputReceiver;
    protected TextStyle textStyle = new TextStyle();
    /**
     * While true, the EditText holds the type_something string instead of user text, and the
     * watcher treats the next edit specially.
     */
    protected boolean placeholderActive = false;
    protected boolean ready = false;
    /**
     * Changed only in the root layout listener; it records the last detected state so
     * onSoftKeyboardStatusChanged fires once per change.
     */
    protected boolean keyboardShown = false;
    /**
     * Set from the input method's result codes in showSoftInput, separately from the height-based
     * keyboardShown.
     */
    protected boolean softInputOpen = false;
    protected BottomBarController bottomBarController;

    /**
     * Told when the text input shows or hides, so the screen can fit its bottom bar around it.
     */
    public interface BottomBarController {
        void onTextInputShown();
        void onTextInputHidden();
    }

    @Override
    public void onResume(){
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public abstract void onMiddleLayoutSizeChanged();
    public abstract RectF getPreviewBounds();

    /**
     * Must run after handler is assigned, because the close check posts to it.
     */
    protected void setupRootLayoutListener(){
        editRootView = findViewById(R.id.edit_root_view);
        editRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The first pass only records the baseline and returns, so detection starts on the
                // second layout pass.
                if(fullHeight == 0){
                    View contentView = getWindow().findViewById(android.R.id.content);
                    fullHeight = contentView.getHeight();
                    return;
                }
                int diff = fullHeight - editRootView.getHeight();
                // A shrink of more than 100 pixels counts as open; for example, fullHeight 1920
                // and root height 1100 give a diff of 820.
                if(diff > 100){
                    //open
                    if(!keyboardShown){
                        keyboardShown = true;
                        onSoftKeyboardStatusChanged();
                    }
                }else{
                    //closed
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Closing is confirmed only after 100 ms, and only if the heights then
                            // match exactly, so a diff between 1 and 100 pixels never changes the
                            // state either way.
                            if(fullHeight-editRootView.getHeight() == 0){
                                if(keyboardShown){
                                    keyboardShown = false;
                                    onSoftKeyboardStatusChanged();
                                }
                            }
                        }
                    }, 100);

                }
            }
        });
    }

    protected void setupMiddleLayoutListener(){
        middleLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = middleLayout.getMeasuredHeight();
                int width = middleLayout.getMeasuredWidth();
                // Zero sizes from passes before measurement are ignored.
                if(width > 0 && height > 0){
                    if(initialMiddleHeight == 0 && fullHeight != 0){
                        initialMiddleHeight = height;
                    }
                    // Callbacks run only when the size actually changes, in this order: subclass
                    // resize, layout-ready, then preview repositioning.
                    if(middleLayoutWidth != width || middleLayoutHeight != height){
                        Log.d("AbstractEditActivity", "MiddleLayoutWidth:"+width + ",MiddleLayoutHeight:"+height);
                        middleLayoutWidth = width;
                        middleLayoutHeight = height;
                        Log.e("AbstractEditActivity", "set MiddleLayoutWidth:"+width + ",MiddleLayoutHeight:"+height);
                        onMiddleLayoutSizeChanged();
                        onLayoutReady();
                        updatePreviewLayout();
                    }
                }

            }
        });
    }

    public void onSoftKeyboardStatusChanged(){
        Log.e("AbstractEditActivity","onSoftKeyboardStatusChanged="+editMode);
        // Keyboard changes affect the text input layout only in edit mode 6.
        if (editMode != 6){
            return;
        }
        // With the font or font style tab selected, the input layout stays as it is when the
        // keyboard toggles; every other tab follows the keyboard.
        switch (selectedButtonId) {
            case R.id.text_font_btn:
            case R.id.text_fontstyle_btn:
                 break;
            case R.id.text_keyboard_btn:
                 showTextInputLayout(keyboardShown);
                 break;
            default:
                showTextInputLayout(keyboardShown);
                break;
        }

        // Runs after showTextInputLayout, so the input is already hidden when the hook runs.
        if (!keyboardShown && selectedButtonId == R.id.text_keyboard_btn && editMode == 6) {
            onKeyboardHidden();
        }
    }

    public abstract void onLayoutReady();

    /**
     * Called when the keyboard closes while the keyboard tab of the text editor is active; the
     * text input has been hidden already, so nothing more is needed by default.
     */
    protected void onKeyboardHidden() {
    }

    public void updatePreviewLayout(){
        TextItem item = ItemHolder.getInstance().getSelectedSticker();
        int width = middleLayout.getWidth();
        int height = middleLayout.getHeight();

        // A middle height different from the captured one, for example because the keyboard shrank
        // it, with a text item selected, moves the preview so the item's centre lines up with the
        // middle of the preview. Otherwise the top margin is reset to 0.
        if(initialMiddleHeight != height && item != null){
            float[] position = item.getCenterCoords();
            // Example: preview height 1000 and item centre y 300 give a move of 200 pixels down.
            int move = (int)(item.getPreviewHeight()/2 - position[1]);
            Log.e("AbstractEditActivity","verticalMovePreviewLayout1");
            verticalMovePreviewLayout(move, true);
        }else{
            if(previewLayout != null){
                FrameLayout.LayoutParams previewLayoutParams = (FrameLayout.LayoutParams) previewLayout.getLayoutParams();
                previewLayoutParams.setMargins(0, 0, 0, 0);
                previewLayout.setLayoutParams(previewLayoutParams);
            }            
        }
    }

    /**
     * Sets, or with replace false adds to, the preview's top margin. The result is clamped to plus
     * or minus half the amount by which the preview is taller than the middle layout.
     */
    public void verticalMovePreviewLayout(int verticalOffset, boolean replace){
        int width = middleLayout.getWidth();
        int height = middleLayout.getHeight();

        ImageItem previewItem = ItemHolder.getInstance().getImageItem();
        if(previewItem == null){
            return;
        }
        // Example: preview 1200 and middle 800 give minDelta 200, so an offset of 350 becomes 200
        // and -50 stays -50; a preview no taller than the middle layout returns without moving.
        int minDelta = (previewItem.getPreviewHeight() - height)/2;
        if(minDelta <= 0){
            return;
        }
        int newTopMargin = 0;
        FrameLayout.LayoutParams previewLayoutParams = (FrameLayout.LayoutParams) previewLayout.getLayoutParams();
        if(!replace){
            verticalOffset = verticalOffset + previewLayoutParams.topMargin;
        }
        Log.d("AbstractEditActivity","verticalMovePreviewLayout: "+verticalOffset);
        // A zero offset sets the margin back to 0.
        if(verticalOffset < 0){
            // move up
            newTopMargin = -Math.min(-verticalOffset, minDelta);
        }else if(verticalOffset > 0){
            //move down
            newTopMargin = Math.min(verticalOffset, minDelta);
        }

        // Skipping an unchanged margin avoids an extra relayout, which would trigger the middle
        // layout listener again.
        if(newTopMargin == previewLayoutParams.topMargin)
            return;
        Log.d("AbstractEditActivity","verticalMovePreviewLayout:"+newTopMargin+","+ middleLayoutWidth +","+middleLayoutHeight+", "+minDelta+","+previewLayoutParams.topMargin);
        previewLayoutParams.setMargins(0, newTopMargin, 0, 0);
        previewLayout.setLayoutParams(previewLayoutParams);
    }

    protected void showTextInputLayout(boolean show){
        Log.e("AbstractEditActivity","showTextInputLayout="+show);
        if (editMode != 6 && editMode != 7) {
            return;
        }

        TextFragment textFragment = (TextFragment) FragmentHelper.findFragment(getSupportFragmentManager(), TextFragment.class.getName());
        // Showing locks the overlay's selection, fills the EditText from textStyle, removes the
        // toolbar and hides the text fragment's space holder. Hiding reverses each step and adds a
        // new ToolbarFragment into top_layout.
        if (show) {
            overlayView.setLockSelection(true);
            editText.setVisibility(View.VISIBLE);
            applyTextStyleToEditText();

            FragmentHelper.removeFragment(getSupportFragmentManager(), ToolbarFragment.class.getName());

            bottomBarController.onTextInputShown();
            if (textFragment != null) {
                textFragment.setSpaceHolderVisible(false);
            }
        }else{
            overlayView.setLockSelection(false);
            editText.setVisibility(View.GONE);
            FragmentHelper.replaceFragment(getSupportFragmentManager(), new ToolbarFragment(), ToolbarFragment.class.getName(), R.id.top_layout, false);

            bottomBarController.onTextInputHidden();
            if (textFragment != null) {
                textFragment.setSpaceHolderVisible(true);
            }
        }
        // Showing refreshes the selection; hiding re-enables every item.
        if (show) {
            ItemHolder.getInstance().updateSelection();
        }else{
            ItemHolder.getInstance().setItemsEnabled(true);
        }

        BaseItem item = ItemHolder.getInstance().getSelectedItem();
        if (item instanceof TextItem) {
            TextItem ti = (TextItem)item;
            if (show) {
                // With the placeholder shown, the item is also highlighted; without it, the item
                // is only marked as editing.
                if (placeholderActive) {
                    ti.setHighlighted(true);
                    ti.setEditing(true);
                }else {
                    ti.setEditing(true);
                }
            }else {
                ti.setHighlighted(false);
                ti.setEditing(false);
            }
        }
        overlayView.invalidate();
    }

    protected void setGuideVisibility(boolean xFree, boolean yFree){

        if(verticalGuide == null || horizontalGuide == null)
            return;

        // Each guide line is hidden while the image moves freely on its axis, and shown while it is
        // held at the centre. It is brought to front only when its visibility actually changes.
        int vertical = (xFree ? View.GONE : View.VISIBLE);
        int horizontal = (yFree ? View.GONE : View.VISIBLE);

        if (verticalGuide.getVisibility() != vertical) {
            verticalGuide.setVisibility(vertical);
            verticalGuide.bringToFront();
        }
        if (horizontalGuide.getVisibility() != horizontal) {
            horizontalGuide.setVisibility(horizontal);
            horizontalGuide.bringToFront();
        }
    }


    /**
     * Gets the input method manager and a result receiver lazily. The receiver clears itself after
     * its first result, so each call without a pending receiver makes a new one. If editText is
     * null nothing is shown or hidden, though the receiver is still created.
     */
    public void showSoftInput(boolean show){
        if(inputMethodManager == null)
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if(softInputReceiver == null){
            softInputReceiver = new SoftInputResultReceiver(handler);
            softInputReceiver.setResultListener(new SoftInputResultReceiver.ResultCallback() {
                @Override
                public void onResult(int resultCode, Bundle resultData) {
                    // Both shown codes count as open; any other code, such as hidden or unchanged
                    // hidden, counts as closed.
                    if (resultCode == InputMethodManager.RESULT_UNCHANGED_SHOWN || resultCode == InputMethodManager.RESULT_SHOWN ) {
                        softInputOpen = true;
                    }else {
                        softInputOpen = false;
                    }
                    clearSoftInputReceiver();
                }
            });
        }

        if(editText != null){
            if(show){
                editText.setVisibility(View.VISIBLE);
                editText.requestFocus();  
  
                // Posting lets the visibility and focus change settle before the show request is
                // made.
                handler.post(new Runnable(){  
                    @Override  
                    public void run() {  
                    	inputMethodManager.showSoftInput(editText, 0, softInputReceiver );
                          
                    }  
                      
                });  
            }else{
                inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0, softInputReceiver );
            }
        }

    }

    /**
     * Breaks the link between the listener and the receiver, so a later call to showSoftInput
     * builds a new receiver.
     */
    private void clearSoftInputReceiver(){
        softInputReceiver.setResultListener(null);
        softInputReceiver = null;
    }

    /**
     * Copies style from the selected text item. With no selection it reads the saved preferences,
     * with defaults of white, SRC_IN, centred and Roboto-Medium.ttf, and starts with empty text.
     */
    public void loadTextStyle(){
        TextItem selectedTextItem = ItemHolder.getInstance().getSelectedSticker();
                
        if(selectedTextItem != null){
            textStyle.setColor(selectedTextItem.getTextColor());
            textStyle.setBlendMode(selectedTextItem.getBlendMode());

            textStyle.setFontName(selectedTextItem.getFontName());
            textStyle.setAlignment(selectedTextItem.getAlignment());
            textStyle.setText(selectedTextItem.getText());
        }else{
            SharedPreferences prefs = Preferences.getPreferences(this);
            int color = prefs.getInt("KEY_TEXT_COLOR", Color.WHITE);
            textStyle.setColor(color);

            // valueOf throws if the stored string names no constant of the enum; the same holds
            // for the alignment below.
            PorterDuff.Mode blendMode = PorterDuff.Mode.valueOf(prefs.getString("KEY_TEXT_BLEND_MODE",PorterDuff.Mode.SRC_IN.toString()));
            textStyle.setBlendMode(blendMode);

            Layout.Alignment align = Layout.Alignment.valueOf(prefs.getString("KEY_TEXT_ALIGNMENT", Layout.Alignment.ALIGN_CENTER.toString()));
            textStyle.setAlignment(align);

            String fontName = prefs.getString("KEY_TEXT_FONT", "Roboto-Medium.ttf");
            textStyle.setFontName(fontName);
            textStyle.setText("");
        }
        
    }
    
    /**
     * Puts the cursor at the end of any non-empty text.
     */
    public void applyTextStyleToEditText(){
        editText.setText(textStyle.getText());
        if(textStyle.getText() != null && !textStyle.getText().equals("")){
            editText.setSelection(textStyle.getText().length());
        }
        // The font name is a file name under assets; the typeface is loaded again on every call.
        Typeface typeface = Typeface.createFromAsset(this.getAssets(), textStyle.getFontName());
        editText.setTypeface(typeface);
    }

		/**
		 * Must run before showTextInputLayout or showSoftInput, since both rely on editText.
		 */
		protected void setupEditTextListener() {
			editText = findViewById(R.id.edittext_input);
			
			editText.addTextChangedListener(new TextWatcher(){
				@Override
				public void afterTextChanged(Editable editable) {
					if (overlayView == null) {
						return;
					}
					TextFragment textFragment = (TextFragment)FragmentHelper.findFragment(getSupportFragmentManager(), TextFragment.class.getName());
					String text = editable.toString();
                    String TYPE_SOMETHING = getResources().getString(R.string.type_something);
                    TextItem selectedTextItem = ItemHolder.getInstance().getSelectedSticker();
                    // The first edit after the placeholder decides the outcome: a longer text
                    // means something was typed after it, a shorter one means part of it was
                    // deleted, and equal length leaves everything as it is.
                    if (placeholderActive) {
                        if (text.length() > TYPE_SOMETHING.length()) {
                            if (selectedTextItem != null) {
                                selectedTextItem.setHighlighted(false);
                                selectedTextItem.setEditing(true);
                            }
                            // Cleared before setText so the watcher, which runs again on setText,
                            // takes the normal branch and stores the text in textStyle and the
                            // overlay.
                            placeholderActive = false;

                            // Keeps only what follows the placeholder; for example, with a
                            // 14-character placeholder and 15 characters in the field, only the
                            // 15th character is kept.
                            text = text.substring(TYPE_SOMETHING.length());
                            editText.setText(text);
                            editText.setSelection(text.length());
                            // Leaving the placeholder restores the saved text colour on the item
                            // and in textStyle.
                            int color = Preferences.getPreferences(AbstractEditActivity.this).getInt("KEY_TEXT_COLOR", Color.WHITE);
                            overlayView.onColorSelected(color);
                            textStyle.setColor(color);
                            if (textFragment != null) {
                                textFragment.setButtonsLocked(false);
                            }
                        }else if (text.length() < TYPE_SOMETHING.length()) {
                            // setText("") runs the watcher again through the normal branch, which
                            // stores the empty text and locks the buttons.
                            placeholderActive = false;
                            editText.setText("");
                            if (selectedTextItem != null) {
                                selectedTextItem.setHighlighted(false);
                                selectedTextItem.setEditing(true);
                            }
                            if (textFragment != null) {
                                textFragment.setButtonsLocked(true);
                            }
                        }else {
                            // Equal length: the placeholder is still there, so the buttons stay
                            // locked and nothing else changes.
                            if (textFragment != null) {
                                textFragment.setButtonsLocked(true);
                            }
                        }
                    }else {
                        if (textFragment != null) {
                            // Buttons are locked exactly while the text is empty.
                            textFragment.setButtonsLocked(text.length() == 0);
                        }
                        textStyle.setText(text);
                        overlayView.setItemText(text);
                    }
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {					
				}
				
			});
		}	

		public TextStyle getTextStyle() {
			return textStyle;
		}
		
		/**
		 * Only colour, alignment and font are saved; text and blend mode are not written here.
		 */
		protected void saveTextStyle() {
			SharedPreferences prefs = Preferences.getPreferences(this);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("KEY_TEXT_COLOR", textStyle.getColor())
			.putString("KEY_TEXT_ALIGNMENT", textStyle.getAlignment().toString())
			.putString("KEY_TEXT_FONT", textStyle.getFontName()).apply();
		}
    
}
