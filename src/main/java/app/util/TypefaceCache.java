/*
 * Loads typefaces from the app's assets under fonts/ and keeps each in a static map keyed by path,
 * so repeat calls reuse it.
 */
package app.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;
import java.util.Map;

public final class TypefaceCache {

    private static Map<String,Typeface> cache = new Hashtable<>();

    public static Typeface loadTypeface(String fontFile, Context context) {
        // Adds the prefix only when missing, so "a.ttf" and "fonts/a.ttf" share one cache key.
        String path = fontFile.startsWith("fonts/") ? fontFile : "fonts/" + fontFile;
        Typeface typeface = cache.get(path);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), path);
                cache.put(path, typeface);
            } catch (Exception e) {
				// font could not be loaded: nothing is cached and null is returned
            }
        }
        return typeface;
    }
}
