/*
 * Tests that the controls screen writes volume, program and mute commands to the connected hearing
 * aids, and that notifications from the aids move its bars, toggles and program buttons. Aids are
 * bonded and connected through the HAClientServiceTest helpers, and assertWritten compares the
 * last bytes written on a GATT connection with the given values. The second test checks that a
 * write the Bluetooth stack refuses, or a muted level out of range, leaves the controls working.
 */
package gr.welrelin.evotion.app.activity;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothStatusCodes;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import gr.welrelin.evotion.AppTest;
import gr.welrelin.evotion.R;
import gr.welrelin.evotion.entity.BondedBluetoothDevice;
import gr.welrelin.evotion.entity.HADevice;
import gr.welrelin.evotion.hearingAids.HAClientServiceTest;

import static gr.welrelin.evotion.hearingAids.GATTCharacteristics.Label.ACTIVE_PROGRAM_ID;
import static gr.welrelin.evotion.hearingAids.GATTCharacteristics.Label.MAIN_VOLUME;
import static gr.welrelin.evotion.hearingAids.HAClientServiceTest.LEFT;
import static gr.welrelin.evotion.hearingAids.HAClientServiceTest.RIGHT;
import static gr.welrelin.evotion.hearingAids.HAClientServiceTest.c;
import static gr.welrelin.evotion.hearingAids.HAClientServiceTest.connect;
import static gr.welrelin.evotion.hearingAids.HAClientServiceTest.change;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ControlsActivityTest extends AppTest {

    /**
     * Set by each test before view or checked is used.
     */
    private ControlsActivity activity;

    private <T extends android.view.View> T view(int id) {
        return activity.findViewById(id);
    }

    private boolean checked(int id) {
        return ((CompoundButton) view(id)).isChecked();
    }

    private static void assertWritten(BluetoothGatt gatt, int... bytes) {
        byte[] b = new byte[bytes.length];
        // Narrows each int to a byte, so negative levels such as -8 compare as their
        // two's-complement bytes.
        for (int i = 0; i < b.length; i++) b[i] = (byte) bytes[i];
        assertArrayEquals(b, shadowOf(gatt).getLatestWrittenBytes());
    }

    @Test
    public void controlsWriteToTheAids() {
        HAClientServiceTest.bond(BondedBluetoothDevice.LEFT_HA, LEFT);
        HAClientServiceTest.bond(BondedBluetoothDevice.RIGHT_HA, RIGHT);
        activity = Robolectric.buildActivity(ControlsActivity.class).setup().get();
        HAClientServiceTest.idle();
        BluetoothGatt left = connect(LEFT, 0), right = connect(RIGHT, 1);
        SeekBar seekLeft = view(R.id.seek_left_ha), seekRight = view(R.id.seek_right_ha);
        // the aids' volume -2 is bar position 6
        assertEquals(6, seekLeft.getProgress());

        // Bar position 10 is volume 2 (position minus 8), the first byte written to the left aid.
        activity.onProgressChanged(seekLeft, 10, true);
        assertWritten(left, 2, 1);

        // With the lock checked, moving the right bar to 8 moves the left bar by the same step,
        // from 10 to 12, so the left aid gets 4 and the right aid 0.
        view(R.id.check_lock).performClick();
        activity.onProgressChanged(seekRight, 8, true);
        assertEquals(12, seekLeft.getProgress());
        assertWritten(left, 4, 1);
        assertWritten(right, 0, 1);

        // The second program button writes id 1 to both aids, so program ids count from zero.
        view(R.id.p2).performClick();
        assertWritten(left, 1);
        assertWritten(right, 1);
        assertEquals(activity.getString(R.string.p2_selected), ((TextView) view(R.id.ha_program_label)).getText().toString());

        // Muting the left speaker writes the lowest level, -8, with a second byte of 0.
        view(R.id.left_speaker).performClick();
        assertWritten(left, -8, 0);
        // Mute-all also checks the right speaker toggle and writes 0, 0 to the right aid.
        view(R.id.check_mute).performClick();
        assertTrue(checked(R.id.right_speaker));
        assertWritten(right, 0, 0);
        // unchecking mute-all gives both sides their levels from before the mute
        view(R.id.check_mute).performClick();
        assertWritten(left, 4, 1);
        assertWritten(right, 0, 1);
        view(R.id.check_mute).performClick();

        // The two bytes given to changeDeaultSettings are written to the left aid as they are.
        activity.hearingAidControl.changeDeaultSettings((byte) 2, (byte) 3);
        assertWritten(left, 2, 3);

        // the aids' notifications move the bars, the toggles and the program buttons
        change(right, MAIN_VOLUME, 3, 0);
        // Volume 3 from the right aid shows at position 11, that is 3 plus 8.
        assertEquals(11, seekRight.getProgress());
        change(left, MAIN_VOLUME, 1, 1);
        // A second byte of 1 marks the aid as unmuted, so the left speaker toggle, checked while
        // muted, clears.
        assertFalse(checked(R.id.left_speaker));
        change(left, ACTIVE_PROGRAM_ID, 3);
        // Program id 3 from the aid checks the fourth program button.
        assertTrue(checked(R.id.p4));
    }

    @Test
    public void aRefusedWriteOrAnUnknownLevelDoesNotStopTheControls() {
        HAClientServiceTest.bond(BondedBluetoothDevice.LEFT_HA, LEFT);
        activity = Robolectric.buildActivity(ControlsActivity.class).setup().get();
        HAClientServiceTest.idle();
        BluetoothGatt left = connect(LEFT, 0);

        // the Bluetooth stack is busy: the refused write does not hold up the next one
        shadowOf(left).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
        // This write of program id 2 is refused.
        view(R.id.p3).performClick();
        shadowOf(left).setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
        view(R.id.p4).performClick();
        // The latest write is the fourth program's id 3, so the refused write did not block the
        // next one.
        assertWritten(left, 3);

        // a muted level outside -8..4 shows as position 0, where unmuting returns
        c(left, MAIN_VOLUME).setValue(new byte[]{7, 0});
        // Reading the main volume back makes the screen take up the muted out-of-range level.
        activity.hearingAidControl.getMainVolume(HADevice.Label.LEFT);
        HAClientServiceTest.idle();
        assertTrue(checked(R.id.left_speaker));
        view(R.id.left_speaker).performClick();
        assertEquals(0, ((SeekBar) view(R.id.seek_left_ha)).getProgress());
        // Unmuting from position 0 writes 0 minus 8, that is -8, with the unmuted second byte.
        assertWritten(left, -8, 1);
    }
}
