package com.mitefen.android.widgets;

import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typeface helper.
 */
class TypefaceHelper {

    public static final HashMap<String, Typeface> cache = new HashMap<>();

    /**
     * Get android typeface by name and style.
     * @param name name of the family used to search for a match, or null
     * @param style style of the typeface
     * @return the best matching typeface.
     */
    public static Typeface get(String name, int style) {
        // Every read and write is done under the cache lock.
        synchronized (cache) {
            if (!cache.containsKey(name)) {
                try {
                    Typeface t = Typeface.create(name, style);
                    cache.put(name, t);
                    return t;
                } catch (RuntimeException e) {
                    return null;
                }
            }
            return cache.get(name);
        }
    }
}
