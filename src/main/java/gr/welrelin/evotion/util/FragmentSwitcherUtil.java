/*
 * Puts fragments into the main container layout: the home fragment is added under its own tag, and
 * other fragments replace whatever the container holds.
 */
package gr.welrelin.evotion.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import gr.welrelin.evotion.R;
import gr.welrelin.evotion.app.fragment.HomeFragment;

public final class FragmentSwitcherUtil {

    public static void addHomeFragment(FragmentManager fm) {
        fm.beginTransaction()
                .add(R.id.main_container_layout, HomeFragment.newInstance(), HomeFragment.TAG)
                .commit();
    }

    public static void switchToFragment(FragmentManager fm, Fragment fragment, String TAG) {
        Fragment frag = fm.findFragmentByTag(TAG);

        // When a fragment with this tag is already found nothing happens, and the fragment passed
        // in is dropped.
        if (frag == null) {
            fm.beginTransaction()
                    .replace(R.id.main_container_layout, fragment, TAG)
                    .commit();
        }
    }

    public static HomeFragment getHomeFragment(FragmentManager fm) {
        // Returns null when no home fragment is attached.
        return (HomeFragment) fm.findFragmentByTag(HomeFragment.TAG);
    }

}
