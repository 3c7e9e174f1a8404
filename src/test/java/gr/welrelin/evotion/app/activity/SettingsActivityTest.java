/*
 * Tests the settings screen: the event duration bar shows and saves the stored duration, and a
 * font choice restarts the app at the registration screen with the chosen text size applied
 * everywhere. chooseFont taps a font option, checks that the restart intent clears the task and
 * that settings finishes, and builds the registration screen from that intent.
 */
package gr.welrelin.evotion.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import gr.welrelin.evotion.AppTest;
import gr.welrelin.evotion.R;
import gr.welrelin.evotion.entity.SettingsData;
import gr.welrelin.evotion.util.Storage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SettingsActivityTest extends AppTest {

    private static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static String duration(SettingsActivity settings) {
        return ((TextView) settings.findViewById(R.id.current_duration)).getText().toString();
    }

    @Test
    public void showsTheStoredDurationAndSavesItOnRelease() {
        // With no settings row stored, the screen shows 15.
        assertEquals("15", duration(open()));
        // a new device: RegisterActivity stores the first row
        Robolectric.buildActivity(RegisterActivity.class).setup();
        SettingsActivity settings = open();
        SeekBar bar = settings.findViewById(R.id.event_time_conf);
        // Progress 29 stands for 30 minutes, and the value is saved only when the touch is
        // released.
        bar.setProgress(29);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);

        // Saved in milliseconds: 30 × 60000 = 1800000.
        assertEquals(30 * 60000, Storage.getInstance().load(SettingsData.class).get(0).eventDuration);
        assertEquals("Current event duration is 30 minutes.", ShadowToast.getTextOfLatestToast());
        SettingsActivity reopened = open();
        assertEquals("30", duration(reopened));
        // the bar counts from one minute
        assertEquals(29, ((SeekBar) reopened.findViewById(R.id.event_time_conf)).getProgress());
    }

    private RegisterActivity chooseFont(int font) {
        SettingsActivity settings = open();
        settings.findViewById(font).performClick();
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), restart.getComponent().getClassName());
        // Together the two flags start the registration screen in an emptied task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertTrue(settings.isFinishing());
        return Robolectric.buildActivity(RegisterActivity.class, restart).setup().get();
    }

    @Test
    public void chosenFontIsUsedByEveryScreenAfterTheRestart() {
        // 22 sp converted to pixels for the test display, the size the big font should give.
        float big = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, app.getResources().getDisplayMetrics());
        RegisterActivity register = chooseFont(R.id.font_big);
        assertEquals(big, ((TextView) register.findViewById(R.id.UsernameEditText)).getTextSize(), 0);
        assertEquals(big, ((TextView) register.findViewById(R.id.RegisterButton)).getTextSize(), 0);
        for (Class<? extends Activity> screen : new Class[]{MainActivity.class, ControlsActivity.class, InfoDataActivity.class,
                NotificationsActivity.class, AudiometryMainActivity.class, VideoActivity.class, SettingsActivity.class}) {
            // A TextView made in each screen's context with no style of its own shows the size
            // that screen's theme gives, so this checks that the font reaches every screen.
            assertEquals(screen.getName(), big, new TextView(Robolectric.buildActivity(screen).setup().get()).getTextSize(), 0);
        }
        // On reopening, settings marks the chosen option as selected.
        assertTrue(open().findViewById(R.id.font_big).isSelected());

        register = chooseFont(R.id.font_normal);
        // Back on the normal font, the button's size is no longer the big one.
        assertNotEquals(big, ((TextView) register.findViewById(R.id.RegisterButton)).getTextSize(), 0);
        assertTrue(open().findViewById(R.id.font_normal).isSelected());
    }
}
