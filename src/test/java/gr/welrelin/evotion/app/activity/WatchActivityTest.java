/*
 * Robolectric tests of the watch screen. open() builds and resumes WatchActivity, then creates the
 * fake watch client that the screen's bind request resolves to. Each test first sets up a
 * FakeWatch, the Bluetooth adapter's state or the location permission. It then checks the status
 * text, its colour and the views' visibility, and answers the screen's AlertDialogs with
 * pressDialogButton. The tests cover live heart rate with a retry after a disconnection, Bluetooth
 * being off, a watch that is not found and a denied permission.
 */
package gr.welrelin.evotion.app.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import gr.welrelin.evotion.AppTest;
import gr.welrelin.evotion.R;
import gr.welrelin.evotion.watch.FakeWatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WatchActivityTest extends AppTest {

    /** Opens the screen, then Android creates the watch client it binds */
    private static WatchActivity open() {
        // Building the method reference calls FakeWatch.bindableClient() at once, so the client is
        // registered before setup() binds; only create is held back until the activity has been
        // set up.
        Runnable createClient = FakeWatch.bindableClient()::create;
        WatchActivity activity = Robolectric.buildActivity(WatchActivity.class).setup().get();
        createClient.run();
        return activity;
    }

    /**
     * Reads the text of the scanning status view, which every test checks.
     */
    private static String status(WatchActivity activity) {
        return ((TextView) activity.findViewById(R.id.scanning_status)).getText().toString();
    }

    /**
     * Clicks the positive button of the newest dialog and then idles the main looper, so the work
     * the click posts (reconnecting, enabling Bluetooth, searching) runs before the caller
     * asserts.
     */
    private static void pressDialogButton() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectedWatchShowsItsLiveHeartRateAndARetryAfterADisconnection() {
        // The watch exists before the screen opens, so the first connection succeeds and the
        // connected state is shown right after open().
        FakeWatch watch = new FakeWatch();
        WatchActivity activity = open();
        TextView scanning = activity.findViewById(R.id.scanning_status);
        TextView bpm = activity.findViewById(R.id.bpm_display);
        View toggle = activity.findViewById(R.id.heart_rate_button);
        assertEquals("Connected to Watch", status(activity));
        assertEquals(Color.GREEN, scanning.getCurrentTextColor());
        assertEquals(View.VISIBLE, bpm.getVisibility());
        assertEquals(View.VISIBLE, toggle.getVisibility());
        // The progress indicator is hidden once the screen is connected.
        assertEquals(View.GONE, activity.findViewById(R.id.marker_progress).getVisibility());

        // The first click on the toggle starts heart-rate notifications from the watch, so a beat
        // of 72 shows as "72 bpm"; the second click stops them and puts back the "Heart rate"
        // label.
        toggle.performClick();
        assertTrue(watch.notifying());
        watch.beat(72);
        assertEquals("72 bpm", bpm.getText().toString());
        toggle.performClick();
        assertFalse(watch.notifying());
        assertEquals("Heart rate", bpm.getText().toString());

        // A disconnection turns the status red and opens a dialog; its positive button connects to
        // the same FakeWatch again.
        watch.disconnect();
        assertEquals("Smartwatch disconnected", status(activity));
        assertEquals(Color.RED, scanning.getCurrentTextColor());
        pressDialogButton();
        assertEquals("Connected to Watch", status(activity));
    }

    @Test
    public void bluetoothOffAsksToTurnItOnThenBinds() {
        // The client is registered but never created here; this test checks only whether a binding
        // is made.
        FakeWatch.bindableClient();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // left without Enable: nothing is bound, and Android refuses to unbind what was never bound
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
        // The first screen is destroyed without its Bluetooth dialog being answered.
        Robolectric.buildActivity(WatchActivity.class).setup().destroy();
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(false);

        // The second screen, with Bluetooth still off, binds nothing until the dialog's button is
        // pressed; after that the adapter is on and exactly one connection is bound.
        Robolectric.buildActivity(WatchActivity.class).setup();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        pressDialogButton();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void watchNotFoundOffersASearch() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        WatchActivity activity = open();
        // Advancing the clock 11 seconds with no FakeWatch present lets the search give up and
        // show its dialog; the watch created next is found by the search the button starts.
        shadowOf(Looper.getMainLooper()).idleFor(11, TimeUnit.SECONDS);
        new FakeWatch();
        pressDialogButton();
        assertEquals("Connected to Watch", status(activity));
    }

    @Test
    public void locationPermissionIsAskedAndTheConnectionRetriedAfterTheAnswer() {
        new FakeWatch();
        // The permission is denied before opening, so open() has to request it instead of
        // connecting.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WatchActivity activity = open();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The answer reuses the request code of the activity's own request. A result of 0 is
        // PERMISSION_GRANTED, and the shadow grant above makes any later permission check pass as
        // well.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        assertEquals("Connected to Watch", status(activity));
    }
}
