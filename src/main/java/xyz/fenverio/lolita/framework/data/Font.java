/*
 * Each constant holds an asset path. getTypeface creates the Typeface from AppConfig.application's
 * assets on its first call and keeps it in the constant, so AppConfig.application must be set
 * before then.
 */
package xyz.fenverio.lolita.framework.data;

import android.graphics.Typeface;

import xyz.fenverio.lolita.framework.data.config.AppConfig;

/**
 * The app's typefaces, loaded once from src/main/assets/fonts.
 */
public enum Font {
    TYPEFACE_REGULAR("fonts/regular.ttf"),
    TYPEFACE_MEDIUM("fonts/medium.ttf"),
    TYPEFACE_BOLD("fonts/bold.ttf");

    private final String asset;
    private Typeface typeface;

    Font(String asset) {
        this.asset = asset;
    }

    public Typeface getTypeface() {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(AppConfig.application.getAssets(), asset);
        }
        return typeface;
    }
}
