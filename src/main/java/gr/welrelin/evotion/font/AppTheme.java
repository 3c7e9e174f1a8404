package gr.welrelin.evotion.font;

/**
 * The font size themes the user can choose in the settings.
 */
public enum AppTheme {
    THEME_NORMAL,
    THEME_BIG
}
