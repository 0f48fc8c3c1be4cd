/*
 * Keeps one process-wide instance whose map holds each asset font after its first load, so later
 * requests for that asset name return the same Typeface.
 */
package com.seltavio.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Asset fonts, each created once.
 */
public class TypefaceManager {
    private static final TypefaceManager instance = new TypefaceManager();
    private final HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();

    public static TypefaceManager getInstance() {
        return instance;
    }

    /**
     * Synchronized so two threads cannot both miss and create the same font. A createFromAsset
     * failure throws before anything is stored.
     */
    public synchronized Typeface getTypeface(Context context, String assetName) {
        Typeface typeface = typefaces.get(assetName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), assetName);
            typefaces.put(assetName, typeface);
        }
        return typeface;
    }
}
