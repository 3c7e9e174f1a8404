package gr.welrelin.evotion.font;

import android.app.Activity;
import android.content.Context;

import gr.welrelin.evotion.R;

/**
 * Applies the saved font theme; called before setContentView so the layout is inflated with it.
 */
public final class ThemeApplyUtil {

    private ThemeApplyUtil() {
    }

    public static void applyPreviouslySelectedTheme(Activity activity) {
        activity.setTheme(isCurrentThemeBig(activity) ? R.style.AppTheme_Big : R.style.AppTheme);
    }

    public static boolean isCurrentThemeBig(Context context) {
        return new ThemePreferences(context).getSelectedTheme() == AppTheme.THEME_BIG;
    }
}
