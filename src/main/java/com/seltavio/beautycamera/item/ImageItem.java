/*
 * Shows one photo as an editable item: it decodes a downsampled bitmap from a URI, places it with
 * a layout-space matrix, and either draws it on the preview canvas or renders it into an output
 * bitmap. loadFromUri records the EXIF rotation and the original size, decodes a bitmap near the
 * layout size, then calls reposition. reposition builds matrix from the fit scale, clip level,
 * positionMode and rotation, and updateMatrix derives previewMatrix for preview pixels. Outside
 * mode 7, drawing first fills the background with bgColor or a blurred square crop, then clips the
 * edges by clipLevel and draws the photo. drawOnBitmap decodes again from fileUri at the output
 * size and recycles the preview bitmap, which reload then restores; bitmap swaps and recycling
 * lock on ImageItem.class, so the lock is shared by every instance.
 */
package com.seltavio.beautycamera.item;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Log;

import com.seltavio.beautycamera.util.BitmapUtil;
import com.seltavio.beautycamera.util.BitmapUtils;

public class ImageItem extends BaseItem {

    /**
     * Preview-resolution bitmap; renderBitmap and release may recycle it, and draw then decodes it
     * again from fileUri.
     */
    protected Bitmap bitmap;
    /**
     * The source that renderBitmap and reload decode again; saveState stores it under OrgFileUri.
     */
    protected Uri fileUri;

    /**
     * Size of the decoded, sampled bitmap in pixels; matrix maps the rectangle
     * (0,0)-(imageWidth,imageHeight) into layout space.
     */
    protected int imageWidth, imageHeight;

    // -1: no blur, the background color is drawn instead
    protected int blurLevel = -1;
    /**
     * EXIF rotation, used as degrees and added to degree when reposition rotates matrix.
     */
    protected int orientation = 0;
    /**
     * Full source size, read from a bounds-only decode; it stays 0 until read and is the base for
     * every sample-size calculation.
     */
    protected int orgWidth = 0;
    protected int orgHeight = 0;

    /**
     * Key for ClipLevel.toRatio; it has no effect while positionMode is 7.
     */
    protected int clipLevel = 0;
    /**
     * Selects the branches taken in drawBlur, clipCanvas, fitToSize and layoutMatrix; mode 7 skips
     * the background, the clip and the clip shrink.
     */
    protected int positionMode = 7;
    /**
     * Extra scale that mode 2 applies to cover the clipped area; set by layoutMatrix.
     */
    protected float fillScale = 1;

    /**
     * Small blurred square drawn behind the photo. It can be the same object as bitmap, or as a
     * decode made in renderBitmap, so code that recycles it checks for that first.
     */
    protected Bitmap blurBitmap;

    @Override
    public void draw(Canvas canvas) {
        // The class-wide lock keeps release and renderBitmap from recycling bitmap while it is
        // being drawn.
        synchronized (ImageItem.class) {
            try {
                if (bitmap == null || bitmap.isRecycled()) {
                    // After renderBitmap or release has recycled the bitmap, it is decoded again
                    // from fileUri before drawing.
                    reload();
                }
                drawBlur(canvas);
                drawImage(canvas);

            } catch (Exception e) {
                // Any failure here, including a reload that left bitmap null, is logged and the
                // frame is skipped.
                e.printStackTrace();
            }
        }
    }

    private void drawImage(Canvas canvas) {

        //clip canvas
        clipCanvas(canvas, previewWidth, previewHeight);

        try {
            Paint paint = new Paint();
            paint.setFilterBitmap(true);
            paint.setAntiAlias(true);

            // previewMatrix maps bitmap pixels straight to preview pixels; updateMatrix keeps it
            // in step with matrix.
            canvas.drawBitmap(bitmap, previewMatrix, paint);
        } catch (Exception e) {
            Log.e("ImageItem", "mBitmap=" + bitmap);
            e.printStackTrace();
        }
    }

    private void drawBlur(Canvas canvas) {
        // draw blur image
        if (positionMode == 7) {
            // Mode 7 gets no background: drawColor with TRANSPARENT blends in SRC_OVER mode, so
            // the canvas is left unchanged.
            canvas.drawColor(Color.TRANSPARENT);
        } else {
            if (blurLevel == -1) {
                canvas.drawColor(bgColor);
            } else {
                // Nothing is drawn while blurBitmap is still null, which is the case until
                // setBitmap or setBlurLevel builds it.
                if (blurBitmap != null) {
                    Rect blurSrc = new Rect(0, 0, blurBitmap.getWidth(), blurBitmap.getHeight());
                    RectF blurDst = new RectF(0, 0, previewWidth, previewHeight);
                    // Maps the preview rectangle through the item matrix to measure its width,
                    // then scales so that width equals the shorter preview side. For example, a
                    // 1080x1920 preview with matrix scale 0.5 maps to 540 wide, so the ratio is
                    // 1080/540 = 2.
                    Matrix blurM = new Matrix(matrix);
                    RectF r = new RectF();
                    blurM.mapRect(r, blurDst);
                    float ratio = Math.min(previewWidth, previewHeight) / Math.abs(r.left - r.right);
                    blurM.postScale(ratio, ratio);
                    blurM.mapRect(r, blurDst);
                    // save and restore keep this translate and concat from reaching drawImage,
                    // which draws next on the same canvas.
                    canvas.save();
                    // Uses the rectangle from the second mapRect, so its top-left lands at the
                    // origin and the matrix translation cancels out.
                    canvas.translate(-r.left, -r.top);
                    canvas.concat(blurM);
                    Paint paint = new Paint();
                    paint.setFilterBitmap(true);
                    paint.setAntiAlias(true);
                    canvas.drawBitmap(blurBitmap, blurSrc, blurDst, paint);
                    canvas.restore();
                }
            }
        }
    }

    protected void clipCanvas(Canvas canvas, int width, int height) {
        // Trims toRatio(clipLevel) of each dimension from every side. For example, level 2 on a
        // 1000x800 canvas clips to (50,40)-(950,760).
        if (clipLevel != 0 && positionMode != 7) {
            float w = width * ClipLevel.toRatio(clipLevel);
            float h = height * ClipLevel.toRatio(clipLevel);
            RectF clip = new RectF(w, h, width - w, height - h);
            canvas.clipRect(clip);
        }
    }

    @Override
    public void drawOnBitmap(Bitmap bmp) {
        // renderBitmap has recycled the preview bitmap, so reload decodes it again before the next
        // draw.
        renderBitmap(bmp, fileUri);
        reload();
    }

    protected void renderBitmap(Bitmap bmp, Uri uri) {
        Canvas canvas = new Canvas(bmp);

        //clear
        synchronized (ImageItem.class) {
            // Recycles the preview bitmap before the large decode; drawOnBitmap reloads it
            // afterwards, and draw reloads it if a frame comes first.
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
        }

        // opts carries only the stored original size into the sample-size calculation; nothing is
        // decoded with it. The target is the longer output side.
        int desiredSize = Math.max(bmp.getWidth(), bmp.getHeight());
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.outWidth = orgWidth;
        opts.outHeight = orgHeight;
        int sampleSize = BitmapUtil.calculatePowerOfTwoSampleSize(opts, desiredSize,
                desiredSize);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;

        Bitmap loadBitmap = BitmapUtil.decodeWithRetry(context, uri, options, 1);
        if (loadBitmap == null) {
            // A null decode is raised as OutOfMemoryError, so callers of drawOnBitmap see it as an
            // error rather than as a false result.
            throw new OutOfMemoryError("loadBitmap null");
        }

        //create image matrix
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        Matrix m = new Matrix(matrix);
        // preScale maps this decode onto the imageWidth x imageHeight space that matrix expects.
        // For example, a 4000 px wide decode for a 1000 px wide preview bitmap gets a factor of
        // 0.25.
        m.preScale((float) imageWidth / loadBitmap.getWidth(), (float) imageHeight / loadBitmap.getHeight(), 0, 0);
        // Scales layout coordinates up to the output, just as updateMatrix does for the preview.
        // For example, a layout width of 1080 and a longer output side of 4320 give a ratio of 4.
        float ratio = (float) desiredSize / layoutWidth;
        m.postScale(ratio, ratio, 0, 0);

        // Changes m only in mode 7; see fitToSize.
        fitToBitmap(m, bmp);

        if (blurLevel == -1) {
            canvas.drawColor(bgColor);
        } else {
            // A square decode at blur level 0 serves as the background as it is, since
            // createBlurBitmap would only crop it to the same square.
            if (loadBitmap.getWidth() == loadBitmap.getHeight() && blurLevel == 0) {
                blurBitmap = loadBitmap;
            }
            // A blur left from setBitmap is reused; one is built from this decode only when
            // isBitmapAlive rejects the current one.
            if (!BitmapUtil.isBitmapAlive(blurBitmap)) {
                blurBitmap = createBlurBitmap(loadBitmap);
            }
            if (BitmapUtil.isBitmapAlive(blurBitmap)) {
                Rect blurSrc = new Rect(0, 0, blurBitmap.getWidth(), blurBitmap.getHeight());
                RectF blurDst = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());
                Matrix blurM = new Matrix(matrix);
                RectF r = new RectF();
                blurM.mapRect(r, blurDst);
                // Same fit as in drawBlur, but scaled to the canvas width instead of the shorter
                // preview side.
                ratio = canvas.getWidth() / Math.abs(r.left - r.right);
                blurM.postScale(ratio, ratio);
                blurM.mapRect(r, blurDst);
                canvas.save();
                canvas.translate(-r.left, -r.top);
                canvas.concat(blurM);
                canvas.drawBitmap(blurBitmap, blurSrc, blurDst, paint);
                canvas.restore();
            }
        }

        // The clip is set after the background, so the blur or the color fills the margins that
        // the clip leaves empty.
        clipCanvas(canvas, bmp.getWidth(), bmp.getHeight());
        canvas.drawBitmap(loadBitmap, m, paint);
        canvas.save();
        // The output-size decode is freed once it has been drawn into bmp.
        loadBitmap.recycle();
    }

    private void fitToBitmap(Matrix m, Bitmap bmp) {
        fitToSize(m, bmp.getWidth(), bmp.getHeight());
    }

    private void fitToSize(Matrix m, int w, int h) {
        if (positionMode == 7) {
            RectF oldRect = getImageBounds();
            float imageW = Math.abs(oldRect.right - oldRect.left);
            float imageH = Math.abs(oldRect.top - oldRect.bottom);
            // Shifts m by the offset of the image's layout bounds times minus the longer target
            // side over the longer bounds side. For example, bounds at (100,50), 800 wide, with a
            // 1600 target give a shift of (-200,-100).
            float ratio = -(Math.max(w, h) / Math.max(imageW, imageH));
            m.postTranslate(oldRect.left * ratio, oldRect.top * ratio);
        }
    }

    public boolean reload() {
        return loadImage(fileUri);
    }

    protected boolean loadImage(Uri uri) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();

            // Reference comparison: reload passes fileUri itself, so the stored original size
            // gives the sample size without a bounds decode.
            if (fileUri == uri) {
                // sample size from the stored original image size
                BitmapFactory.Options orgOpts = new BitmapFactory.Options();
                orgOpts.outWidth = orgWidth;
                orgOpts.outHeight = orgHeight;
                opts.inSampleSize = BitmapUtil.calculatePowerOfTwoSampleSize(orgOpts, layoutWidth, layoutHeight);
            } else {
                // Any other uri needs a bounds-only decode first; BitmapFactory reports -1 sizes
                // when it cannot read the image.
                opts.inJustDecodeBounds = true;
                BitmapUtil.decodeUri(context, uri, opts);
                // These locals shadow the fields, so the check after decoding still compares
                // against the field imageWidth.
                int imageHeight = opts.outHeight;
                int imageWidth = opts.outWidth;
                if (imageWidth < 0 || imageHeight < 0) {
                    return false;
                }
                opts.inSampleSize = BitmapUtil.calculatePowerOfTwoSampleSize(opts, layoutWidth, layoutHeight);
            }
            opts.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapUtil.decodeWithRetry(context, uri, opts, 1);
            if (bitmap == null) {
                return false;
            } else {
                setBitmap(bitmap);
                // When the sample size changed since the last decode, matrix is pre-scaled so the
                // image keeps its layout size. For example, an old imageWidth of 1000 and a new
                // 2000 wide decode give a factor of 0.5.
                if (imageWidth != opts.outWidth) {
                    float factor = (float) imageWidth / opts.outWidth;
                    matrix.preScale(factor, factor);
                }
                imageWidth = opts.outWidth;
                imageHeight = opts.outHeight;

                return true;
            }
        } catch (final OutOfMemoryError e) {
            // Running out of memory while decoding is returned as false instead of being thrown.
            return false;
        }
    }

    public boolean loadFromFileUri() {
        return loadFromUri(fileUri);
    }

    protected boolean loadFromUri(Uri uri) {
        // Meant for a new image: it records orientation and the original size, and reposition then
        // rebuilds matrix, whereas reload keeps the existing matrix.
        orientation = BitmapUtils.getExifRotation(uri.getPath());

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapUtil.decodeUri(context, uri, options);
        orgHeight = options.outHeight;
        orgWidth = options.outWidth;
        Log.e("ImageItem", "orgImageWidth " + orgWidth + ",orgImageHeight=" + orgHeight);
        if (orgWidth < 0 || orgHeight < 0) {
            return false;
        }

        options.inSampleSize = BitmapUtil.calculatePowerOfTwoSampleSize(options, layoutWidth, layoutHeight);
        options.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapUtil.decodeWithRetry(context, uri, options, 1);
        if (bitmap == null) {
            return false;
        }

        setBitmap(bitmap);
        // Sizes come from the decode, so they already include the sample size; reposition needs
        // them to be set first.
        imageWidth = options.outWidth;
        imageHeight = options.outHeight;

        reposition();
        return true;
    }

    protected void readBounds() {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // Refreshes only the original size from fileUri; getAspectRatio calls this when the size
        // is not yet known.
        BitmapUtil.decodeUri(context, fileUri, opts);
        orgHeight = opts.outHeight;
        orgWidth = opts.outWidth;
    }

    public void reposition() {

        if (bitmap == null)
            return;

        // The reset makes repeated calls not stack; everything below rebuilds matrix from scratch.
        getMatrix().reset();

        // scale fits the whole bitmap inside the layout. For example, a 2000x1000 bitmap in a
        // 1000x1000 layout gives min(1.0, 0.5) = 0.5.
        float fitYRatio = (float) layoutHeight / imageHeight;
        float fitXRatio = (float) layoutWidth / imageWidth;

        Log.d("ImageItem", "reposition:(" + layoutWidth + " " + fitXRatio + "," + layoutHeight + " " + fitYRatio
                + ")");

        // fit with layout size
        scale = Math.min(fitYRatio, fitXRatio);

        // An almost square original, with sides within 3 px of each other, is shrunk to 80% about
        // the image centre when not in mode 7.
        if (Math.abs(orgHeight - orgWidth) < 4 && positionMode != 7) {
            scaleMatrix(0.8f);
        }

        layoutMatrix();

        // Adds the item's degree to the EXIF rotation and rotates about the layout centre. For
        // example, 90 plus 270 gives 0.
        int newOrientation = ((int) degree + orientation) % 360;

        matrix.postRotate(newOrientation, layoutWidth / 2, layoutHeight / 2);

        // Drawing reads only previewMatrix, so it must be rebuilt after every change to matrix.
        updateMatrix();
    }


    @Override
    public void updateMatrix() {
        // Copies matrix, then scales layout coordinates to preview pixels by the longer preview
        // side over layoutWidth. For example, a 1080x1080 preview with a layout width of 540 gives
        // 2.
        previewMatrix = new Matrix(matrix);
        Log.d("ImageItem", "preview:(" + previewWidth + "," + previewHeight + ")");
        float ratio = (float) Math.max(previewWidth, previewHeight) / layoutWidth;
        previewMatrix.postScale(ratio, ratio, 0, 0);
        fitToSize(previewMatrix, previewWidth, previewHeight);
        layoutPreviewMatrix();
    }

    public void scaleMatrix(float factor) {
        // The pivot is the image's own centre in bitmap coordinates, not the layout centre.
        matrix.postScale(factor, factor, imageWidth / 2, imageHeight / 2);
    }

    private void layoutMatrix() {
        // Offsets that centre the unscaled bitmap. Because the scale below is applied about the
        // image centre first, this translate centres the scaled image too.
        float transX = (layoutWidth - imageWidth) / 2;
        float transY = (layoutHeight - imageHeight) / 2;

        float clipRatio = 0;
        if (positionMode != 7) {
            clipRatio = ClipLevel.toRatio(clipLevel);
        }
        // Shrinks the fit by both clipped margins so the image fits inside the clip rectangle. For
        // example, level 2 (0.05) multiplies scale by 0.9.
        scale *= (1 - clipRatio * 2);

        matrix.postScale((float) scale, (float) scale, imageWidth / 2, imageHeight / 2);
        matrix.postTranslate(transX, transY);
        Log.d("ImageItem", "matrix translate:(" + transX + "," + transY + ")");

        float clipWidth = layoutWidth * (1 - clipRatio * 2);
        float clipHeight = layoutHeight * (1 - clipRatio * 2);

        // Space left between the scaled image and the clip rectangle on each axis; modes 3 to 6
        // shift the image by fractions of it. For example, in mode 6 a vertical gap of 200 moves
        // the image down 100.
        float fitGapX = (float) (clipWidth - scale * imageWidth);
        float fitGapY = (float) (clipHeight - scale * imageHeight);

        switch (positionMode) {
            case 2: {
                // Scales up about the layout centre until the image covers the clip rectangle. For
                // example, a fitted 900x450 image in a 900x900 clip gets max(1, 2) = 2.
                double ratioX = clipWidth / (scale * imageWidth);
                double ratioY = clipHeight / (scale * imageHeight);
                matrix.postScale((float) Math.max(ratioX, ratioY), (float) Math.max(ratioX, ratioY), layoutWidth / 2,
                        layoutHeight / 2);
                scale *= Math.max(ratioX, ratioY);
                fillScale = (float) Math.max(ratioX, ratioY);
            }
            break;
            case 3:
                matrix.postTranslate(-fitGapX / 2, fitGapY);
                break;
            case 4:
                matrix.postTranslate(fitGapX / 2, -fitGapY / 2);
                break;
            case 5:
                matrix.postTranslate(fitGapX / 2, fitGapY);
                break;
            case 6:
                matrix.postTranslate(0, fitGapY / 2);
                break;
        }
    }

    /**
     * Mirrors layoutMatrix in preview pixels. The scale already includes the clip shrink. The
     * shifts of modes 3 to 6 come with matrix, like the centering of modes other than 7.
     */
    private void layoutPreviewMatrix() {
        double previewScale = (float) Math.max(previewWidth, previewHeight) / layoutWidth * scale;

        // Offsets that centre the image scaled to preview size. For example, a 1000 px preview and
        // an image 500 wide at previewScale 1 give 250.
        float transX = (previewWidth - (float) (imageWidth * previewScale)) / 2;
        float transY = (previewHeight - (float) (imageHeight * previewScale)) / 2;

        float clipRatio = 0;
        if (positionMode != 7) {
            clipRatio = ClipLevel.toRatio(clipLevel);
        } else {
            previewMatrix.postTranslate(transX, transY);
            Log.d("ImageItem", "matrix translate:(" + transX + "," + transY + ")");
        }

        float clipWidth = previewWidth * (1 - clipRatio * 2);
        float clipHeight = previewHeight * (1 - clipRatio * 2);

        switch (positionMode) {
            case 2: {
                double ratioX = clipWidth / (imageWidth * previewScale);
                double ratioY = clipHeight / (previewScale * imageHeight);
                previewMatrix.postScale((float) Math.max(ratioX, ratioY), (float) Math.max(ratioX, ratioY), previewWidth / 2,
                        previewHeight / 2);
            }
            break;
        }

    }

    protected void updateBlur() {
        // The old blur is recycled only when it is a separate bitmap; at blur level 0
        // Bitmap.createBitmap can return the source itself.
        if (blurBitmap != null && blurBitmap != bitmap) {
            blurBitmap.recycle();
            blurBitmap = null;
        }

        // A missing or recycled bitmap leaves blurBitmap null.
        if (bitmap != null && !bitmap.isRecycled()) {
            blurBitmap = createBlurBitmap(bitmap);
        }
    }

    protected Bitmap createBlurBitmap(Bitmap bmp) {

        if (blurLevel == -1) {
            return null;
        }

        Bitmap cropBmp;

        // Crops the centred square of the shorter side. For example, a 1200x800 bitmap is cropped
        // to x 200..1000.
        if (bmp.getWidth() >= bmp.getHeight()) {
            cropBmp = Bitmap.createBitmap(bmp, bmp.getWidth() / 2 - bmp.getHeight() / 2, 0, bmp.getHeight(),
                    bmp.getHeight());
        } else {
            cropBmp = Bitmap.createBitmap(bmp, 0, bmp.getHeight() / 2 - bmp.getWidth() / 2, bmp.getWidth(),
                    bmp.getWidth());
        }

        double ratio = 32.0;
        int blurRadius = 4;

        // ratio is the side in pixels of the square to blur, and blurRadius is the blur strength.
        // Level 1 uses 256 px with radius 4, level 2 64 px with radius 4, level 3 32 px with
        // radius 12, and level 4 32 px with radius 25. Any other level takes 64 px and then falls
        // through to radius 25.
        switch (blurLevel) {
            case 1:
                ratio = 256.0;
                break;
            case 2:
                ratio = 64.0;
                break;
            case 3:
                blurRadius = 12;
                break;
            default:
                ratio = 64.0;
                // falls through
            case 4:
                blurRadius = 25;
                break;
        }

        // level 0 keeps the cropped square without blurring
        if (blurLevel != 0) {
            // Turns the target side into a scale factor. For example, 64 / 800 times 800 gives a
            // 64x64 copy.
            ratio = ratio / cropBmp.getWidth();

            int blurW = (int) (cropBmp.getWidth() * ratio);
            int blurH = blurW;
            Bitmap scaleBmp = Bitmap.createScaledBitmap(cropBmp, blurW, blurH, true);
            // The blur runs on the small copy; drawBlur and renderBitmap stretch it back over the
            // whole canvas.
            cropBmp = BitmapUtil.blurBitmap(context, scaleBmp, blurRadius);
        }
        return cropBmp;
    }

    /**
     * Layout-space bounds; mapRect returns the axis-aligned box even when matrix rotates the
     * image.
     */
    public RectF getImageBounds() {
        RectF originalRect = new RectF(0, 0, imageWidth, imageHeight);
        RectF r = new RectF();
        matrix.mapRect(r, originalRect);
        return r;
    }

    /**
     * Same as getImageBounds, but in preview pixels through previewMatrix.
     */
    public RectF getPreviewBounds() {
        RectF originalRect = new RectF(0, 0, imageWidth, imageHeight);
        RectF r = new RectF();
        previewMatrix.mapRect(r, originalRect);
        return r;
    }

    @Override
    public void release() {
        synchronized (ImageItem.class) {
            // Takes the same class-wide lock as draw, so the bitmap is not recycled while a frame
            // is being drawn.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                Log.e("", "mBitmap is recycled:" + bitmap.isRecycled());
                bitmap = null;
            }
        }
    }

    public int getClipLevel() {
        return clipLevel;
    }

    public float getFillScale() {
        return fillScale;
    }


    public int getPositionMode() {
        return positionMode;
    }

    public void setPositionMode(int positionMode) {
        this.positionMode = positionMode;
    }

    public int getOrientation() {
        return orientation;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        synchronized (ImageItem.class) {
            this.bitmap = bitmap;
            updateBlur();
        }
    }

    public void setFileUri(Uri fileUri) {
        this.fileUri = fileUri;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    @Override
    public void setBgColor(int color) {
        super.setBgColor(color);
    }

    public int getBlurLevel() {
        return blurLevel;
    }

    public void setBlurLevel(int blurLevel) {
        // Setting the same value does nothing; otherwise the blur is rebuilt from the current
        // bitmap and the item is flagged as changed.
        if (blurLevel != this.blurLevel) {
            this.blurLevel = blurLevel;
            updateBlur();
            setChanged(true);
        }
    }

    public float getAspectRatio() {
        // Reads the bounds from fileUri when the size is unknown. The result is the longer side
        // over the shorter, so it is at least 1 for either orientation; for example, 4000x3000
        // gives 1.333.
        if (orgWidth <= 0 || orgHeight <= 0) {
            readBounds();
        }
        return (float) Math.max(orgWidth, orgHeight) / Math.min(orgWidth, orgHeight);
    }

    @Override
    public void saveState() {
        super.saveState();

        if (fileUri != null) {
            state.putString("OrgFileUri", fileUri.toString());
        }
        state.putInt("Width", imageWidth);
        state.putInt("Height", imageHeight);
        state.putInt("PositionMode", positionMode);
        state.putInt("BlurLevel", blurLevel);
        state.putInt("OrgImageWidth", orgWidth);
        state.putInt("OrgImageHeight", orgHeight);

        // The matrix is stored as its nine values, which restoreState feeds back through
        // setValues.
        float[] m = new float[9];
        getMatrix().getValues(m);
        state.putFloatArray("matrix", m);
    }

    @Override
    public void restoreState() {
        super.restoreState();

        String uri = state.getString("OrgFileUri");
        if (uri != null) {
            fileUri = Uri.parse(uri);
        }
        imageWidth = state.getInt("Width");
        imageHeight = state.getInt("Height");
        // A missing key falls back to positionMode 1 and blur level -1.
        positionMode = state.getInt("PositionMode", 1);

        // setBlurLevel rebuilds the blur from whatever bitmap is set at this point.
        setBlurLevel(state.getInt("BlurLevel", -1));
        // changed is set even when setBlurLevel saw the same level and skipped its own setChanged.
        changed = true;
        orgWidth = state.getInt("OrgImageWidth", 0);
        orgHeight = state.getInt("OrgImageHeight", 0);

        float[] m = state.getFloatArray("matrix");

        // Without a saved matrix, both matrix and previewMatrix are kept as they were; otherwise
        // updateMatrix rebuilds previewMatrix from the restored values.
        if (m != null) {
            matrix = new Matrix();
            matrix.setValues(m);
            setMatrix(matrix);
            updateMatrix();
        }
    }
}
