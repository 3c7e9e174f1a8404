/*
 * Drives the update check from MainActivity against a server version given in a system property. A
 * version of 2 brings up the update dialog, and its positive button starts ApkDownloadService,
 * which saves the APK in the app's external files and starts the installer. A version of 1 gives
 * only the up-to-date toast. clearVersion removes the property so the version does not carry into
 * later tests.
 */
package gr.welrelin.evotion.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import gr.welrelin.evotion.AppTest;
import gr.welrelin.evotion.R;
import gr.welrelin.evotion.app.activity.MainActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The update, from MainActivity's check to the installer */
public class ApkDownloadServiceTest extends AppTest {

    private MainActivity startWithServerVersion(String versionCode) {
        // Set before the activity is built, because the check runs during setup and awaitAnswer
        // then waits for its answer.
        System.setProperty("apigateway.versionCode", versionCode);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitAnswer();
        return activity;
    }

    @After
    public void clearVersion() {
        System.clearProperty("apigateway.versionCode");
    }

    @Test
    public void aNewerVersionIsDownloadedAndInstalled() throws Exception {
        FragmentManager fragments = startWithServerVersion("2").getSupportFragmentManager();
        AppCompatDialogFragment dialog = (AppCompatDialogFragment) fragments.findFragmentByTag("Apk Update");
        // Cleared so that the next started service is the one the button click asks for.
        shadowOf(app).clearStartedServices();
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(ApkDownloadService.class.getName(), intent.getComponent().getClassName());

        ApkDownloadService service = Robolectric.buildIntentService(ApkDownloadService.class, intent).create().get();
        // onHandleIntent is called directly on the test thread, where an IntentService would call
        // it on its worker; awaitAnswer then lets the download call and its answer finish.
        service.onHandleIntent(intent);
        awaitAnswer();

        File apk = new File(app.getExternalFilesDir(null), "evotion_update.apk");
        // The saved file must match the served APK byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/api-gateway/evotion_update.apk")), Files.readAllBytes(apk.toPath()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(FileProvider.getUriForFile(app, "gr.welrelin.evotion.provider", apk), install.getData());
        // a service starts an activity only in a new task
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void theSameVersionIsUpToDate() {
        FragmentManager fragments = startWithServerVersion("1").getSupportFragmentManager();
        // The equal version gives only the toast, and no dialog under the update tag.
        assertEquals(app.getString(R.string.up_to_date), ShadowToast.getTextOfLatestToast());
        assertNull(fragments.findFragmentByTag("Apk Update"));
    }
}
