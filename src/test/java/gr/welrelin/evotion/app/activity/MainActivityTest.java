/*
 * Tests the main screen's navigation: the menu icon and the back key against the drawer, the
 * drawer items that start other screens, and the about dialog that shows and copies the device's
 * serial number. start builds the screen and waits for the gateway's answer to the version check,
 * so no request is left pending. settle steps the drawer's animation by hand, since Robolectric
 * draws no frames.
 */
package gr.welrelin.evotion.app.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import gr.welrelin.evotion.AppTest;
import gr.welrelin.evotion.R;
import gr.welrelin.evotion.app.TestApp;
import gr.welrelin.evotion.app.fragment.AboutDialogFragment;
import gr.welrelin.evotion.app.fragment.HomeFragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitAnswer(); // the version check's answer
        return activity;
    }

    /** Lets the drawer's slide run to its end, as frames would */
    private static void settle(DrawerLayout drawer) {
        // Sixty steps of 16 ms give about 960 ms of looper time, with computeScroll moving the
        // slide on at each step.
        for (int i = 0; i < 60; i++) {
            drawer.computeScroll();
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void menuIconOpensTheDrawerAndBackClosesItFirst() {
        MainActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        // On start the home fragment is shown under its tag.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(HomeFragment.TAG).isVisible());

        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // The first back press closes the open drawer and leaves the screen running; only the
        // second one finishes it.
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        MainActivity activity = start();
        NavigationView navigation = activity.findViewById(R.id.navigation_view);
        int[] items = {R.id.nav_controls, R.id.nav_info, R.id.nav_notifications, R.id.nav_tests};
        Class<?>[] screens = {ControlsActivity.class, InfoDataActivity.class, NotificationsActivity.class, AudiometryMainActivity.class};
        // Declared outside the loop so that the last started intent, the tests screen's, can be
        // built afterwards.
        Intent started = null;
        for (int i = 0; i < items.length; i++) {
            // performIdentifierAction returns true only if the menu handled the item.
            assertTrue(navigation.getMenu().performIdentifierAction(items[i], 0));
            started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
        // the tests screen opens with its layout
        assertNotNull(Robolectric.buildActivity(AudiometryMainActivity.class, started).setup().get().findViewById(R.id.panic_button));

        // The settings button is a view inside the navigation view, not a menu item, so it is
        // clicked directly.
        navigation.findViewById(R.id.btn_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsTheSerialNumberAndATapCopiesIt() {
        MainActivity activity = start();
        activity.findViewById(R.id.btn_info).performClick();
        AboutDialogFragment about = (AboutDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        TextView serial = about.getDialog().findViewById(R.id.serial_number);
        // The serial number shown is the device id that TestApp gives the telephony shadow.
        assertEquals(TestApp.DEVICE_ID, serial.getText().toString());

        serial.performClick();
        // The tap puts the number into the clipboard's first clip item and shows a toast.
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(TestApp.DEVICE_ID, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Your serial number is copied.", ShadowToast.getTextOfLatestToast());
    }
}
