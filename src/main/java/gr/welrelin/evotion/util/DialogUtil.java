/*
 * Shows a DialogFragment under a tag after dismissing any fragment already attached under that
 * tag, and looks fragments up by tag.
 */
package gr.welrelin.evotion.util;

import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * A helper class to manage dialogs.
 */
public final class DialogUtil  {

    public static void showDialog(DialogFragment diag, FragmentManager fm) {
        showDialog(diag, fm, "dialog");
    }

    public static void showDialog(DialogFragment diag, FragmentManager fm, String tag) {
        if (tag == null || tag.isEmpty()) {
            tag = "dialog";
        }
        // An IllegalStateException, which commitNow throws for example once the host's state has
        // been saved, is caught and only printed, so the dialog is then not shown.
        try {
            cancelDialog(fm, tag);
            fm.beginTransaction().add(diag, tag).commitNow();
        } catch (java.lang.IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public static void cancelDialog(FragmentManager fm, String tag) {
        Fragment prevFrag = fm.findFragmentByTag(tag);
        if (prevFrag != null) {
            // Any fragment found under the tag is cast, so that tag must belong to a
            // DialogFragment or a ClassCastException is thrown.
            DialogFragment df = (DialogFragment) prevFrag;
            df.dismiss();
        }
    }

    public @Nullable static Fragment getFragmentByTag(FragmentManager fm, String tag) {
        return fm.findFragmentByTag(tag);
    }

}
