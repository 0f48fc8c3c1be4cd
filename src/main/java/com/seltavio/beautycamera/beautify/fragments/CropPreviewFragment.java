/*
 * Shows a bitmap in a crop view and keeps a crop area on it in step with the two crop ints stored
 * in cropProperties. A bitmap may arrive before or after the view and CropOptions exist.
 * onActivityCreated applies an earlier bitmap with bounds 0, 0, and setBitmap applies a later one
 * with the last stored bounds. getCropProperties adds the current crop rectangle before returning
 * the held instance.
 */
package com.seltavio.beautycamera.beautify.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.seltavio.beautycamera.R;
import com.seltavio.beautycamera.beautify.entity.CropProperties;
import com.seltavio.beautycamera.crop.CropImageView;
import com.seltavio.beautycamera.crop.CropOptions;
import com.seltavio.beautycamera.fragments.BaseFragment;
import com.seltavio.beautycamera.util.BitmapUtil;

public class CropPreviewFragment extends BaseFragment {

    private Bitmap bitmap;

    CropImageView cropImageView;

    CropOptions cropOptions;

    /**
     * Starts at -1, -1 with an empty rectangle; applyCropBounds overwrites the ints each time it
     * runs.
     */
    private CropProperties cropProperties = new CropProperties(-1, -1);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        cropImageView = (CropImageView)view.findViewById(R.id.crop_imageview);
        cropImageView.setDrawingCacheEnabled(true);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        cropOptions = new CropOptions(getActivity(), cropImageView);
        if(bitmap != null) {
            cropImageView.setImageBitmap(bitmap);
            cropImageView.resetBitmap(bitmap, true);
            applyCropBounds(0, 0);
        }
    }

    public void applyCropBounds(int cropX, int cropY) {
        // Without a bitmap nothing is cropped and the stored ints are left unchanged.
        if(bitmap == null) {
            return;
        }
        // The crop area is created on first use, later calls only update it
        if(cropOptions.cropArea == null) {
            cropOptions.prepareCrop(cropX, cropY);
            cropOptions.startCrop(bitmap);
        } else {
            cropOptions.updateCrop(cropX, cropY);
        }

        cropProperties.setCropX(cropX);
        cropProperties.setCropY(cropY);
    }


    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if(cropImageView != null) {
            cropImageView.setImageBitmap(bitmap);
            cropImageView.resetBitmap(bitmap, true);
        }
        if(cropOptions != null) {
            applyCropBounds(cropProperties.getCropX(), cropProperties.getCropY());
        }
    }

    public CropProperties getCropProperties() {
        // Returns the object held here rather than a copy, so later calls change what the caller
        // already holds.
        cropProperties.setCropRect(cropOptions.getCropRect(bitmap));
        return cropProperties;
    }

    public void setCropProperties(CropProperties properties) {
        // Skips the work when the given object already equals the stored one. Because equals also
        // compares rectangles, a differing rectangle alone still leads to applyCropBounds.
        if(!cropProperties.equals(properties)) {
            cropProperties.setCropX(properties.getCropX());
            cropProperties.setCropY(properties.getCropY());
            applyCropBounds(properties.getCropX(), properties.getCropY());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BitmapUtil.recycleBitmap(bitmap);
        cropOptions.release();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_crop_preview;
    }
}
