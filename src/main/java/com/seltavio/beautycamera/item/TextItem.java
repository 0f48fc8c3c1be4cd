/*
 * Draws a movable block of text as an editable item. The text is laid out by a StaticLayout whose
 * width is its longest explicit line, so lines break only at line separators. matrix places the
 * item in layout space; updateMatrix derives previewMatrix by scaling layout space to the preview
 * size, and drawOnBitmap applies the same mapping for a bitmap's size. baseCorners holds the frame
 * around the text as x,y pairs for four corners and the centre, and corners receives them mapped
 * through a matrix. Style changes rebuild the layout with the frame's centre kept in place;
 * saveState and restoreState carry style, text and matrix through the inherited state store.
 */
package com.seltavio.beautycamera.item;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.seltavio.beautycamera.R;
import com.seltavio.beautycamera.settings.Preferences;
import com.seltavio.beautycamera.util.MatrixUtil;
import com.seltavio.util.DensityUtil;

import java.util.Arrays;

public class TextItem extends TimedItem {

    private String text;
    private int textColor = Color.WHITE;
    /**
     * In dp; createLayout converts it to pixels.
     */
    private int fontSize = 24;
    /**
     * loadFromPreferences replaces this with the saved value, whose default is ALIGN_CENTER.
     */
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    private PorterDuff.Mode blendMode = PorterDuff.Mode.SRC_IN;
    private Typeface typeface;
    private String fontName;

    private TextPaint textPaint;
    /**
     * Built by createLayout and rebuildLayout; its size sets the frame in baseCorners.
     */
    private StaticLayout layout;
    private boolean highlighted = false;
    private boolean editing;

    /**
     * Returns the widest explicit line in pixels, splitting on the system line separator (a
     * newline when unset). Example: "Hi" at 20 px and "Hello" at 41.3 px give 41.3, which callers
     * round up to a layout width of 42. The string must not be null.
     */
    private float measureLongestLine(TextPaint textPaint, String str) {
        float res = 0;
        //只考虑换行，英文单词自动换行暂不考虑
        String[] lines = str.split(System.getProperty("line.separator", "\n"));
        for (String s : lines) {
            if (s == null) continue;
            float width = textPaint.measureText(s);
            if (width > res) res = width;
        }
        return res;
    }

    /**
     * Applies the saved text style, builds the layout and resets matrix so the text is centred in
     * layout space. For example, a 400-wide layout in a 1080-wide space is moved 340 to the right.
     * The preview size falls back to the layout size when it is still zero. Text must already be
     * set, an unknown stored alignment name makes valueOf throw, and the result is always false.
     */
    public boolean loadFromPreferences() {
        SharedPreferences prefs = Preferences.getPreferences(context);
        textColor = prefs.getInt("KEY_TEXT_COLOR", Color.WHITE);
        alignment = Layout.Alignment.valueOf(prefs.getString("KEY_TEXT_ALIGNMENT", Layout.Alignment.ALIGN_CENTER.toString()));
        fontName = prefs.getString("KEY_TEXT_FONT", "Roboto-Medium.ttf");
        typeface = Typeface.createFromAsset(context.getAssets(), fontName);
        createLayout();
        matrix.reset();
        matrix.postTranslate((layoutWidth - layout.getWidth()) / 2, (layoutHeight - layout.getHeight()) / 2);
        updateBounds();

        if (previewWidth == 0) {
            previewWidth = layoutWidth;
        }
        if (previewHeight == 0) {
            previewHeight = layoutHeight;
        }
        updateMatrix();
        return false;
    }

    /**
     * Builds a fresh paint from the current colour, typeface and size, then the layout; the
     * setters that touch textPaint need this to have run first.
     */
    public void createLayout() {
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTypeface(typeface);
        textPaint.setTextSize(DensityUtil.dpToPx(context, fontSize));
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        layout = new StaticLayout(text, textPaint, (int) Math.ceil(measureLongestLine(textPaint, text)), alignment, 1.0F, 0.0F, true);
    }

    /**
     * Frames the layout with padding plus border width on every side, with the text's own top-left
     * at the origin. Example: a 200x80 layout with padding 10 and width 2 gives a 224x104 frame
     * from (-12,-12) to (212,92), centre (100,40). When a previous frame exists, matrix is
     * pre-translated by half the size change so the centre stays put; growing from 224 to 264 wide
     * shifts it by -20.
     */
    private void updateBounds() {
        float cw = baseCorners[2] - baseCorners[0];
        float ch = baseCorners[5] - baseCorners[1];

        float fw = layout.getWidth() + (boundPadding + boundWidth) * 2;
        float fh = layout.getHeight() + (boundPadding + boundWidth) * 2;
        baseCorners[0] = -(boundPadding + boundWidth);
        baseCorners[1] = -(boundPadding + boundWidth);
        baseCorners[2] = baseCorners[0] + fw;
        baseCorners[3] = -(boundPadding + boundWidth);
        baseCorners[4] = baseCorners[0] + fw;
        baseCorners[5] = baseCorners[1] + fh;
        baseCorners[6] = -(boundPadding + boundWidth);
        baseCorners[7] = baseCorners[1] + fh;
        baseCorners[8] = baseCorners[0] + fw / 2.0F;
        baseCorners[9] = baseCorners[1] + fh / 2.0F;

        if (cw != 0 && ch != 0) {
            matrix.preTranslate((cw - fw) / 2.0f, (ch - fh) / 2.0f);
        }
        matrix.mapPoints(corners, baseCorners);
    }

    /**
     * Rebuilds the same frame as updateBounds without moving matrix, then maps it through the
     * given matrix, so corners end up in that matrix's space.
     */
    private void transformBounds(Matrix matrix) {
        float w = layout.getWidth() + (boundPadding + boundWidth) * 2;
        float h = layout.getHeight() + (boundPadding + boundWidth) * 2;
        baseCorners[0] = -(boundPadding + boundWidth);
        baseCorners[1] = -(boundPadding + boundWidth);
        baseCorners[2] = baseCorners[0] + w;
        baseCorners[3] = -(boundPadding + boundWidth);
        baseCorners[4] = baseCorners[0] + w;
        baseCorners[5] = baseCorners[1] + h;
        baseCorners[6] = -(boundPadding + boundWidth);
        baseCorners[7] = baseCorners[1] + h;
        baseCorners[8] = baseCorners[0] + w / 2.0F;
        baseCorners[9] = baseCorners[1] + h / 2.0F;

        matrix.mapPoints(corners, baseCorners);
    }

    /**
     * Scales layout space so that layoutWidth matches the longer preview side, then shifts by half
     * the difference along the shorter axis. Example with layoutWidth 1080: a 720x1280 preview
     * scales by about 1.185 and shifts x by -280, while a 1080x720 preview scales by 1 and shifts
     * y by -180. corners end up in preview coordinates.
     */
    @Override
    public void updateMatrix() {
        previewMatrix = new Matrix(matrix);
        // scale size
        float picScale = (float) Math.max(previewWidth, previewHeight) / layoutWidth;
        previewMatrix.postScale(picScale, picScale, 0.0f, 0.0f);

        if (previewWidth > previewHeight) {

            previewMatrix.postTranslate(0.0f, -(previewWidth - previewHeight) / 2);
        } else {
            previewMatrix.postTranslate(-(previewHeight - previewWidth) / 2, 0.0f);
        }
        transformBounds(previewMatrix);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(previewMatrix);
        canvas.setDrawFilter(drawFilter);

        // The inherited selected flag gates all decorations. isHighlighted() reads highlighted and only
        // adds the highlight fill.
        if (selected) {
            Paint paint = new Paint();
            // s combines the preview scale with the inherited scale; dividing by it keeps the
            // border width and corner radius at a fixed on-screen size. With s = 2, a boundWidth
            // of 4 strokes 2 units in item space.
            float s = (float) (Math.max(previewWidth, previewHeight) * scale) / layoutWidth;
            paint.setStrokeWidth(boundWidth / s);

            if (isEditing()) {
                // draw background
                paint.setColor(context.getResources().getColor(R.color.text_input_background_color));
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRoundRect(new RectF(baseCorners[0], baseCorners[1], baseCorners[4], baseCorners[5]), boundRoundCornerWidth / s, boundRoundCornerWidth / s, paint);
            }

            if (isHighlighted()) {
                // draw select background
                paint.setColor(context.getResources().getColor(R.color.text_selected_color));
                paint.setStyle(Paint.Style.FILL);

                // Inset by boundPadding from the frame on every side.
                RectF rect = new RectF();
                rect.left = baseCorners[0] + boundPadding;
                rect.top = baseCorners[1] + boundPadding;
                rect.right = baseCorners[4] - boundPadding;
                rect.bottom = baseCorners[5] - boundPadding;
                canvas.drawRect(rect, paint);
            }

            // Drawn after the fills and before the border, so the fills sit behind the text and
            // the border on top.
            drawLayout(canvas, false);

            // draw border
            paint.setColor(this.context.getResources().getColor(R.color.text_font_selected_color));
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(new RectF(baseCorners[0], baseCorners[1], baseCorners[4], baseCorners[5]), boundRoundCornerWidth / s, boundRoundCornerWidth / s, paint);
        } else {
            drawLayout(canvas, false);
        }
        canvas.restore();
    }

    private void drawLayout(Canvas canvas, boolean save) {
        layout.draw(canvas);
    }

    /**
     * Draws only the text, with no frame or fills, into the bitmap. It uses the same mapping as
     * updateMatrix but with the bitmap's size in place of the preview size.
     */
    @Override
    public void drawOnBitmap(Bitmap bitmap) {
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();

        Canvas canvas = new Canvas(bitmap);

        Matrix scalematrix = new Matrix(matrix);


        float scaleRate = (float) Math.max(bitmap.getWidth(), bitmap.getHeight()) / layoutWidth;
        scalematrix.postScale(scaleRate, scaleRate, 0.0f, 0.0f);

        if (bw > bh) {
            scalematrix.postTranslate(0.0f, -(bw - bh) / 2);
        } else {
            scalematrix.postTranslate(-(bh - bw) / 2, 0.0f);
        }
        canvas.save();
        canvas.setMatrix(scalematrix);
        canvas.setDrawFilter(drawFilter);

        drawLayout(canvas, true);
        canvas.restore();
    }

    public String getText() {
        return text;
    }

    /**
     * Only stores the text; the layout keeps showing the old text until rebuildLayout or
     * createLayout runs.
     */
    public void setText(String text) {
        this.text = text;
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * Needs textPaint from createLayout; an unchanged colour skips the rebuild.
     */
    public void setTextColor(int textColor) {
        if (this.textColor != textColor) {
            this.textColor = textColor;
            textPaint.setColor(textColor);
            rebuildLayout();
        }
    }

    public Layout.Alignment getAlignment() {
        return alignment;
    }

    public void setAlignment(Layout.Alignment alignment) {
        if (this.alignment != alignment) {
            this.alignment = alignment;
            rebuildLayout();
        }
    }

    public PorterDuff.Mode getBlendMode() {
        return blendMode;
    }

    public void setBlendMode(PorterDuff.Mode blendMode) {
        if (this.blendMode != blendMode) {
            this.blendMode = blendMode;
            rebuildLayout();
        }
    }

    /**
     * Needs textPaint from createLayout; the same instance skips the rebuild.
     */
    public void setTypeface(Typeface typeface) {
        if (this.typeface != typeface) {
            this.typeface = typeface;
            this.textPaint.setTypeface(typeface);
            rebuildLayout();
        }
    }

    /**
     * Reuses the current paint, then refits the frame around the new size with its centre kept,
     * and recomputes previewMatrix and corners.
     */
    public void rebuildLayout() {
        layout = new StaticLayout(text, textPaint, (int) Math.ceil(measureLongestLine(textPaint, text)), alignment, 1.0F, 0.0F, true);
        updateBounds();
        updateMatrix();
    }

    public String getFontName() {
        return fontName;
    }

    /**
     * Only records the name that saveState writes; the drawn typeface changes through setTypeface.
     */
    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    @Override
    public void release() {

    }

    /**
     * When the SaveTextState flag is absent, restoreState skips all text fields. Arrays are stored
     * as Arrays.toString strings such as "[1.0, 0.0, 0.0]", and the matrix string is parsed back
     * by MatrixUtil.parseMatrix.
     */
    @Override
    public void saveState() {
        super.saveState();
        state.putBoolean("SaveTextState", true);
        state.putInt("KEY_TEXT_COLOR", textColor);
        state.putString("KEY_TEXT_ALIGNMENT", alignment.toString());
        state.putString("KEY_TEXT_FONT", fontName);
        state.putString("TextItemText", text);
        state.putString("TextItemPos", Arrays.toString(baseCorners));
        state.putString("TextItemMatrixValue", Arrays.toString(getMatrixValues()));
    }

    /**
     * Rebuilds the layout from the restored style and text; an unknown stored alignment name makes
     * valueOf throw.
     */
    @Override
    public void restoreState() {
        super.restoreState();
        if (!state.getBoolean("SaveTextState", false)) {
            return;
        }
        textColor = state.getInt("KEY_TEXT_COLOR", Color.WHITE);
        alignment = Layout.Alignment.valueOf(state.getString("KEY_TEXT_ALIGNMENT"));
        fontName = state.getString("KEY_TEXT_FONT");
        typeface = Typeface.createFromAsset(context.getAssets(), fontName);
        text = state.getString("TextItemText");
        // Zeroed so that updateBounds sees no previous frame and leaves the restored matrix
        // unshifted.
        Arrays.fill(baseCorners, 0);
        Arrays.fill(corners, 0);
        if (state.getString("TextItemMatrixValue") != null) {
            setMatrixValues(MatrixUtil.parseMatrix(state.getString("TextItemMatrixValue")));
        }
        createLayout();
        updateBounds();
        updateMatrix();
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public boolean isEditing() {
        return editing;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }
}
