/*
 * Checks that a boot-completed broadcast resolves to BootCompletedReceiver and that the package
 * requests RECEIVE_BOOT_COMPLETED, then delivers the broadcast and runs the main looper.
 */
package gr.welrelin.evotion.app.receiver;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import gr.welrelin.evotion.AppTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BootCompletedReceiverTest extends AppTest {

    @Test
    public void bootReachesTheDeclaredReceiver() throws Exception {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(boot, 0);
        // Only the first resolved receiver is checked, and it must be this app's receiver.
        assertEquals(BootCompletedReceiver.class.getName(), receivers.get(0).activityInfo.name);
        assertTrue(Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS)
                .requestedPermissions).contains(Manifest.permission.RECEIVE_BOOT_COMPLETED));

        // Nothing is asserted after delivery, so the test fails only if handling the broadcast
        // throws.
        app.sendBroadcast(boot);
        shadowOf(app.getMainLooper()).idle();
    }
}
