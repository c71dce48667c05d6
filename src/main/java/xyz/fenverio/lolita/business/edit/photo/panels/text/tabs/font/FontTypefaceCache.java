/*
 * Caches Typefaces loaded from font files in one static map shared by all callers, keyed by
 * absolute path. getTypefaceName maps a cached Typeface back to the name of its file.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font;

import android.graphics.Typeface;

import cn.xuhao.android.lib.ContextProvider;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * desc   : use to cache Typefaces
 */
public final class FontTypefaceCache {
    private static Map<String, Typeface> typefaceCache = new HashMap<>();
    public static Typeface loadTypeface(File file){
        // Returns null before touching the cache when no context is available.
        if (ContextProvider.getContext() == null) return null;

        Typeface typeface;
        try {
            // Keying by absolute path lets two File objects for the same path share one cached
            // Typeface.
            typeface = typefaceCache.get(file.getAbsolutePath());
            if (typeface == null) {
                typeface = Typeface.createFromFile(file);
                typefaceCache.put(file.getAbsolutePath(), typeface);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed load leaves no entry behind, so the next call for this path tries again.
            typefaceCache.remove(file.getAbsolutePath());
            typeface = null;
        }

        return typeface;
    }

    /**
     * getFileName by typeface
     */
    public static String getTypefaceName(Typeface typeface) {
        for (String fileAbsPath : typefaceCache.keySet()) {
            Typeface fromCache = typefaceCache.get(fileAbsPath);
            if (fromCache != null && fromCache.equals(typeface)) {
                File fontFile = new File(fileAbsPath);
                // Example: a cached path ending in Roboto.TTF is lowercased to roboto.ttf and then
                // becomes roboto.
                return fontFile.getName().toLowerCase().replace(".ttf", "").trim();
            }
        }
        return "-1";//默认选择意外的字体时,返回的具体id
    }
}
