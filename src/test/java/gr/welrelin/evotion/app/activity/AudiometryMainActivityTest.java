/*
 * Checks that the audiometry screen stores the data a right hearing aid notifies while the screen
 * is started, and stops storing once it is stopped. One bonded aid is connected through the
 * HAClientServiceTest helpers. Changes to its sound environment and main volume characteristics
 * are pushed, and the stored HAEnvironmentData and HAUserChange rows are read back.
 */
package gr.welrelin.evotion.app.activity;

import android.bluetooth.BluetoothGatt;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import gr.welrelin.evotion.AppTest;
import gr.welrelin.evotion.entity.BondedBluetoothDevice;
import gr.welrelin.evotion.entity.HAEnvironmentData;
import gr.welrelin.evotion.entity.HAUserChange;
import gr.welrelin.evotion.hearingAids.HAClientServiceTest;
import gr.welrelin.evotion.util.Storage;

import static gr.welrelin.evotion.hearingAids.GATTCharacteristics.Label.MAIN_VOLUME;
import static gr.welrelin.evotion.hearingAids.GATTCharacteristics.Label.SOUND_ENVIRONMENT_PARAMETERS;
import static gr.welrelin.evotion.hearingAids.HAClientServiceTest.RIGHT;
import static gr.welrelin.evotion.hearingAids.HAClientServiceTest.change;
import static org.junit.Assert.assertEquals;

public class AudiometryMainActivityTest extends AppTest {

    @Test
    public void storesTheAidsDataWhileOpen() {
        HAClientServiceTest.bond(BondedBluetoothDevice.RIGHT_HA, RIGHT);
        ActivityController<AudiometryMainActivity> screen = Robolectric.buildActivity(AudiometryMainActivity.class).setup();
        HAClientServiceTest.idle();
        BluetoothGatt gatt = HAClientServiceTest.connect(RIGHT, 1);

        change(gatt, SOUND_ENVIRONMENT_PARAMETERS, 1, 0xF0, 1, 0xF0, 1, 0xF0, 0, 3);
        assertEquals("HI-1", Storage.getInstance().load(HAEnvironmentData.class).get(0).hearing_AID_ID);
        change(gatt, MAIN_VOLUME, 2, 0);
        List<HAUserChange> changes = Storage.getInstance().load(HAUserChange.class);
        assertEquals("HI-1", changes.get(0).hearing_AID_ID);
        // The first byte of the notified main volume, 2, is the value the stored change keeps.
        assertEquals(2, changes.get(0).value);

        // After the stop a further volume change must add no row, so the count stays at the single
        // change stored before.
        screen.stop();
        change(gatt, MAIN_VOLUME, 3, 1);
        assertEquals(1, Storage.getInstance().load(HAUserChange.class).size());
    }
}
