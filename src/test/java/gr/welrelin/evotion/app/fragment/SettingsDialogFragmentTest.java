/*
 * Shows SettingsDialogFragment over a Host activity that records the listener's answers. It checks
 * that the dialog shows the stored duration in minutes, that moving the SeekBar updates that
 * label, and that the positive and negative buttons report back to the host.
 */
package gr.welrelin.evotion.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import gr.welrelin.evotion.AppTest;
import gr.welrelin.evotion.R;
import gr.welrelin.evotion.entity.SettingsData;
import gr.welrelin.evotion.util.Storage;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SettingsDialogFragmentTest extends AppTest {

    /** A host screen that implements the dialog's listener */
    public static class Host extends Activity implements SettingsDialogFragment.SettingsDialogFragmentListener {
        /**
         * Holds the last callback: the Integer minutes from the positive button, or "cancelled"
         * from the negative one.
         */
        Object answer;

        @Override
        public void onDialogSettingsClick(DialogFragment dialog, int progressChangedValue) {
            answer = progressChangedValue;
        }

        @Override
        public void onDialogNegativeClick(DialogFragment dialog) {
            answer = "cancelled";
        }
    }

    private static AlertDialog show(Host host) {
        // Idling lets the fragment transaction commit, so the dialog is showing when it is
        // fetched.
        SettingsDialogFragment.newInstance().show(host.getFragmentManager(), "settings");
        shadowOf(getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void showsTheStoredMinutesAndAnswersTheHost() {
        // 20 * 60000 ms is 20 minutes, shown as "20" with bar progress 19; progress 29 then reads
        // as 30.
        Storage.getInstance().insert(new SettingsData(20 * 60000));
        // Registering Host with the package manager lets Robolectric build it as an activity.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(app, Host.class));
        Host host = Robolectric.buildActivity(Host.class).setup().get();

        AlertDialog dialog = show(host);
        assertEquals("20", ((TextView) dialog.findViewById(R.id.current_duration)).getText().toString());
        // the bar counts from one minute
        SeekBar bar = dialog.findViewById(R.id.event_time_conf);
        assertEquals(19, bar.getProgress());
        bar.setProgress(29);
        assertEquals("30", ((TextView) dialog.findViewById(R.id.current_duration)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The host gets minutes, not bar progress: 29 + 1 = 30, boxed as an Integer to match
        // answer.
        assertEquals(30, host.answer);

        // A fresh dialog is shown and dismissed with the negative button, which overwrites the
        // earlier answer.
        show(host).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("cancelled", host.answer);
    }
}
