/*
 * Stores the chosen AppTheme by its enum name in a private preferences file and reads it back,
 * with THEME_NORMAL as the default when nothing has been saved.
 */
package gr.welrelin.evotion.font;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the chosen font theme in the shared preferences.
 */
public class ThemePreferences {

    private static final String PREFS = "ThemePrefs";
    private static final String SELECTED_THEME = "selectedTheme";

    private final SharedPreferences preferences;

    public ThemePreferences(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void putSelectedTheme(AppTheme theme) {
        preferences.edit().putString(SELECTED_THEME, theme.name()).apply();
    }

    public AppTheme getSelectedTheme() {
        // valueOf throws IllegalArgumentException if the stored string names no AppTheme constant.
        return AppTheme.valueOf(preferences.getString(SELECTED_THEME, AppTheme.THEME_NORMAL.name()));
    }
}
