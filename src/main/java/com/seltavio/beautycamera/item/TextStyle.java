/*
 * Holds how a text item is styled: its color, font file, blend mode, alignment and text, each with
 * a default and a plain getter and setter.
 */
package com.seltavio.beautycamera.item;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.text.Layout;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TextStyle {

    private int color = Color.WHITE;
    /**
     * A font file name with its extension, not a family name.
     */
    private String fontName = "Roboto-Medium.ttf";
    private PorterDuff.Mode blendMode = PorterDuff.Mode.OVERLAY;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    /**
     * Starts empty rather than null, so getText needs no null check until setText(null) is called.
     */
    private String text = "";

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public PorterDuff.Mode getBlendMode() {
        return blendMode;
    }

    public void setBlendMode(PorterDuff.Mode blendMode) {
        this.blendMode = blendMode;
    }

    public Layout.Alignment getAlignment() {
        return alignment;
    }

    public void setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
