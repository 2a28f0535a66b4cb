package com.cylerix.appcommonres.util.font;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces from the app's assets, each loaded once.
 */
public class FontUtils {
    private static final Map<String, Typeface> TYPEFACES = new HashMap<>();

    /**
     * The typeface at assetPath, or null when the asset can't be read.
     */
    public static synchronized Typeface getTypeface(String assetPath, Context context) {
        Typeface typeface = TYPEFACES.get(assetPath);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                TYPEFACES.put(assetPath, typeface);
            } catch (RuntimeException e) {
                return null;
            }
        }
        return typeface;
    }
}
