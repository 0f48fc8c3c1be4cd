package com.seltavio.beautycamera.crop;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * The crop of one CropImageView: a single highlight, cropArea, over the bitmap at the ratio
 * cropX:cropY. 0:0 is a free crop, and -1:-1 (nothing chosen yet) is free as well.
 */
public class CropOptions {

    private final CropImageView imageView;

    // While busy, the view ignores touches.
    public boolean busy;
    // While picking, touches choose among several highlights instead of dragging one.
    public boolean pickingMode;
    public CropHighlight chosenHighlight;
    public CropHighlight cropArea;

    private int cropX;
    private int cropY;

    public CropOptions(Activity activity, CropImageView imageView) {
        this.imageView = imageView;
        imageView.setCropOptions(this);
    }

    public void prepareCrop(int cropX, int cropY) {
        this.cropX = cropX;
        this.cropY = cropY;
    }

    /**
     * Puts the crop area over bitmap, which the view shows, and gives it the focus.
     */
    public void startCrop(Bitmap bitmap) {
        cropArea = new CropHighlight(imageView);
        placeCropArea(bitmap);
        cropArea.setFocus(true);
        imageView.addHighlight(cropArea);
        chosenHighlight = cropArea;
    }

    /**
     * Sets the crop area again at the ratio cropX:cropY over the bitmap the view shows.
     */
    public void updateCrop(int cropX, int cropY) {
        prepareCrop(cropX, cropY);
        placeCropArea(imageView.displayBitmap.getBitmap());
        imageView.invalidate();
    }

    /**
     * The largest centred rectangle of the ratio, or the whole bitmap when the ratio is free.
     */
    private void placeCropArea(Bitmap bitmap) {
        RectF imageRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF cropRect = new RectF(imageRect);
        boolean fixedRatio = cropX > 0 && cropY > 0;
        if (fixedRatio) {
            float width = imageRect.width();
            float height = width * cropY / cropX;
            if (height > imageRect.height()) {
                height = imageRect.height();
                width = height * cropX / cropY;
            }
            cropRect.inset((imageRect.width() - width) / 2, (imageRect.height() - height) / 2);
        }
        cropArea.setup(imageView.getImageMatrix(), imageRect, cropRect, fixedRatio);
    }

    /**
     * The crop area as fractions (0 to 1) of bitmap's width and height; empty when there is no
     * crop area yet.
     */
    public RectF getCropRect(Bitmap bitmap) {
        if (cropArea == null) {
            return new RectF();
        }
        RectF rect = cropArea.cropRect;
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        return new RectF(rect.left / width, rect.top / height, rect.right / width,
                rect.bottom / height);
    }

    public void release() {
        imageView.highlights.clear();
        cropArea = null;
        chosenHighlight = null;
    }
}
