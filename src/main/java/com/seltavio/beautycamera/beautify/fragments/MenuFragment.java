/*
 * A bottom menu of five image buttons (smooth, filter, flare, color and rotate) with an indicator
 * placed under the selected one. Selecting a button grays the previous one and tints the new one.
 * After the next layout pass the indicator moves under the new button, and a matching new child
 * fragment goes into R.id.sub_menu with the panel listener stored for it. The MenuListener is then
 * told which item was chosen. Panel listeners must be set before a selection, because each child
 * receives the value stored at that moment. The getters look children up by the class-name tag
 * used when they were added.
 */
package com.seltavio.beautycamera.beautify.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.seltavio.beautycamera.R;
import com.seltavio.beautycamera.fragments.BaseFragment;
import com.seltavio.beautycamera.fragments.FragmentHelper;

public class MenuFragment extends BaseFragment {


    /**
     * Top-level selection callback; while it is null, selectMenuItem only recolors the buttons and
     * moves the indicator.
     */
    private MenuListener listener;
    /**
     * View id of the selected button. 0 means none, and setupMenuButtons then picks the smooth
     * button.
     */
    private int selectedId;
    private ImageView smoothButton;
    private ImageView filterButton;
    private ImageView flareButton;
    private ImageView colorButton;
    private ImageView rotateButton;
    private ImageView indicator;
    /**
     * Handed to each newly created sub-menu fragment at selection time, so later changes reach
     * only later panels.
     */
    private CropAndRotateFragment.CropAndRotateListener cropListener;
    private EffectFiltersFragment.EffectFiltersListener effectListener;
    private FlareFiltersFragment.FlareFiltersListener flareListener;
    private ColorAdjustFragment.ColorAdjustListener colorAdjustListener;
    private SeekBar.OnSeekBarChangeListener seekBarListener;

    @Override
    protected int getLayoutId() {
        return R.layout.menu;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupMenuButtons();
    }

    public void setupMenuButtons() {
        // v is the fragment's root view, so this needs the view to exist; the click listener's own
        // parameter v shadows it.
        final View v = getView();
        View.OnClickListener menuClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks that arrive while the activity is gone or finishing are dropped before
                // any selection work.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // An exception thrown during selection is caught here and ends the click with no
                // further effect.
                try {
                    selectMenuItem(v);
                } catch (Exception e) {
                }
            }
        };
        smoothButton = (ImageView) v.findViewById(R.id.menu_smooth);
        smoothButton.setOnClickListener(menuClickListener);
        filterButton = (ImageView) v.findViewById(R.id.menu_filter);
        filterButton.setOnClickListener(menuClickListener);
        flareButton = (ImageView) v.findViewById(R.id.menu_flare);
        flareButton.setOnClickListener(menuClickListener);
        colorButton = (ImageView) v.findViewById(R.id.menu_color);
        colorButton.setOnClickListener(menuClickListener);
        rotateButton = (ImageView) v.findViewById(R.id.menu_rotate);
        rotateButton.setOnClickListener(menuClickListener);

        // All five buttons start gray; MULTIPLY tints the icon pixels by that color, and
        // selectMenuItem then gives the chosen one the selected tint.
        smoothButton.setColorFilter(getResources().getColor(R.color.gray_bd), PorterDuff.Mode.MULTIPLY);
        filterButton.setColorFilter(getResources().getColor(R.color.gray_bd), PorterDuff.Mode.MULTIPLY);
        flareButton.setColorFilter(getResources().getColor(R.color.gray_bd), PorterDuff.Mode.MULTIPLY);
        colorButton.setColorFilter(getResources().getColor(R.color.gray_bd), PorterDuff.Mode.MULTIPLY);
        rotateButton.setColorFilter(getResources().getColor(R.color.gray_bd), PorterDuff.Mode.MULTIPLY);
        indicator = (ImageView) v.findViewById(R.id.menu_indicator);
        if (selectedId == 0) {
            selectedId = smoothButton.getId();
        }
        // Restores the highlight, the indicator and the sub-menu for the stored or default item
        // each time the view is built.
        selectMenuItem(v.findViewById(selectedId));
    }

    public void selectMenuItem(final View v) {
        final int id = v.getId();

        // The indicator is placed only after layout, when getLeft and getWidth of the button hold
        // real values.
        getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (indicator == null) {
                    return;
                }
                // Once placed, the listener goes, so the new params do not start another layout.
                indicator.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
                // Centers the indicator under the button. For example, left 200, width 100 and
                // indicator width 40 give 200 + 50 - 20 = 230.
                int margin = v.getLeft() + v.getWidth() / 2 - indicator.getWidth() / 2;
                // A button wrapped in a FrameLayout has getLeft relative to that wrapper, so the
                // wrapper's position and width are used instead.
                if (v.getParent() instanceof FrameLayout) {
                    FrameLayout parent = (FrameLayout) v.getParent();
                    margin = parent.getLeft() + parent.getWidth() / 2 - indicator.getWidth() / 2;
                }
                rlp.leftMargin = margin;
                indicator.setLayoutParams(rlp);
            }
        });

        // The old button is grayed only when the selection changes; reselecting the same item just
        // tints it again.
        if (selectedId != id) {
            ((ImageView) getView().findViewById(selectedId)).setColorFilter(getResources().getColor(R.color.gray_bd), PorterDuff.Mode.MULTIPLY);
            selectedId = id;
        }

        ((ImageView) v).setColorFilter(getResources().getColor(R.color.seekbar_bg_selected), PorterDuff.Mode.MULTIPLY);


        FragmentManager fm = getChildFragmentManager();
        // Without a listener, no sub-menu fragment is added and no callback is made.
        if (listener == null) {
            return;
        }
        // Each case builds a new fragment, so a panel's state starts over on every selection, even
        // a reselection; the tag is the class name the getters below look up.
        switch (id) {
            case R.id.menu_rotate:
                CropAndRotateFragment cropAndRotateFragment = new CropAndRotateFragment();
                cropAndRotateFragment.setListener(cropListener);
                FragmentHelper.replaceFragment(fm, cropAndRotateFragment, CropAndRotateFragment.class.getName(), R.id.sub_menu, false);
                listener.onRotateSelected(v);
                break;
            case R.id.menu_smooth:
                BeautifyFragment smoothFragment = new BeautifyFragment();
                smoothFragment.setSeekBarListener(seekBarListener);
                FragmentHelper.replaceFragment(fm, smoothFragment, BeautifyFragment.class.getName(), R.id.sub_menu, false);
                listener.onSmoothSelected(v);
                break;
            case R.id.menu_filter:
                EffectFiltersFragment effectFiltersFragment = new EffectFiltersFragment();
                effectFiltersFragment.setListener(effectListener);
                FragmentHelper.replaceFragment(fm, effectFiltersFragment, EffectFiltersFragment.class.getName(), R.id.sub_menu, false);
                listener.onFilterSelected(v);
                break;
            case R.id.menu_flare:
                FlareFiltersFragment flareFiltersFragment = new FlareFiltersFragment();
                flareFiltersFragment.setListener(flareListener);
                FragmentHelper.replaceFragment(fm, flareFiltersFragment, FlareFiltersFragment.class.getName(), R.id.sub_menu, false);
                listener.onFlareSelected(v);
                break;
            case R.id.menu_color:
                ColorAdjustFragment colorAdjustFragment = new ColorAdjustFragment();
                colorAdjustFragment.setListener(colorAdjustListener);
                FragmentHelper.replaceFragment(fm, colorAdjustFragment, ColorAdjustFragment.class.getName(), R.id.sub_menu, false);
                listener.onColorSelected(v);
                break;

        }
    }

    public void setListener(MenuListener listener) {
        this.listener = listener;
    }

    public void setColorAdjustListener(ColorAdjustFragment.ColorAdjustListener colorAdjustListener) {
        this.colorAdjustListener = colorAdjustListener;
    }

    public void setCropListener(CropAndRotateFragment.CropAndRotateListener cropListener) {
        this.cropListener = cropListener;
    }

    public void setEffectListener(EffectFiltersFragment.EffectFiltersListener effectListener) {
        this.effectListener = effectListener;
    }

    public void setFlareListener(FlareFiltersFragment.FlareFiltersListener flareListener) {
        this.flareListener = flareListener;
    }

    public void setSeekBarListener(SeekBar.OnSeekBarChangeListener seekBarListener) {
        this.seekBarListener = seekBarListener;
    }

    /**
     * Uses the same class-name tag that selectMenuItem gives this panel.
     */
    public EffectFiltersFragment getEffectFiltersFragment() {
        return (EffectFiltersFragment) findChildFragment(EffectFiltersFragment.class.getName());
    }

    public FlareFiltersFragment getFlareFiltersFragment() {
        return (FlareFiltersFragment) findChildFragment(FlareFiltersFragment.class.getName());
    }

    public BeautifyFragment getBeautifyFragment() {
        return (BeautifyFragment) findChildFragment(BeautifyFragment.class.getName());
    }

    public Fragment findChildFragment(String className) {
        FragmentManager fm = getChildFragmentManager();
        return FragmentHelper.findFragment(fm, className);
    }

    /**
     * Only the stored id changes; it takes effect at the next setupMenuButtons.
     */
    public void setSelectedId(int id) {
        this.selectedId = id;
    }


    /**
     * After this the button and indicator references are null; a pending layout callback returns
     * early because indicator is null.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        smoothButton = null;
        filterButton = null;
        flareButton = null;
        colorButton = null;
        rotateButton = null;
        indicator = null;
    }



    /**
     * Implemented by the host to react after an item's sub-menu is shown; each method receives the
     * tapped button.
     */
    public interface MenuListener {
        void onSmoothSelected(View v);

        void onFilterSelected(View v);

        void onFlareSelected(View v);

        void onColorSelected(View v);

        void onRotateSelected(View v);
    }
}
