/*
 * Bonds a left aid, starts the collector and connects with ear 0. It then checks that notified
 * sound-environment parameters and user changes are stored with the aid's id "HI-0". One
 * notification of sound parameters stores one HAEnvironmentData row and one monitored
 * HASoundVariables row. Volume and program notifications, and a program written through the
 * collector's client, each store an HAUserChange in that order.
 */
package gr.welrelin.evotion.hearingAids;

import android.bluetooth.BluetoothGatt;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import gr.welrelin.evotion.AppTest;
import gr.welrelin.evotion.entity.BondedBluetoothDevice;
import gr.welrelin.evotion.entity.HADevice;
import gr.welrelin.evotion.entity.HAEnvironmentData;
import gr.welrelin.evotion.entity.HAUserChange;
import gr.welrelin.evotion.util.Storage;

import static gr.welrelin.evotion.hearingAids.GATTCharacteristics.Label.ACTIVE_PROGRAM_ID;
import static gr.welrelin.evotion.hearingAids.GATTCharacteristics.Label.MAIN_VOLUME;
import static gr.welrelin.evotion.hearingAids.GATTCharacteristics.Label.SOUND_ENVIRONMENT_PARAMETERS;
import static gr.welrelin.evotion.hearingAids.HAClientServiceTest.LEFT;
import static gr.welrelin.evotion.hearingAids.HAClientServiceTest.change;
import static gr.welrelin.evotion.hearingAids.HAClientServiceTest.connect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HADataCollectorServiceTest extends AppTest {

    @Test
    public void collectsTheAidsDataWithItsId() {
        HAClientServiceTest.bond(BondedBluetoothDevice.LEFT_HA, LEFT);
        // Idling after create lets the collector's client start connecting, so connect finds its
        // GATT.
        HADataCollectorService collector = Robolectric.buildService(HADataCollectorService.class).create().get();
        HAClientServiceTest.idle();
        BluetoothGatt gatt = connect(LEFT, 0);

        // 0x01F0 is 93.32 dB SPL; environment class 3
        change(gatt, SOUND_ENVIRONMENT_PARAMETERS, 1, 0xF0, 1, 0xF0, 1, 0xF0, 0, 3);
        HAEnvironmentData data = Storage.getInstance().load(HAEnvironmentData.class).get(0);
        assertEquals("HI-0", data.hearing_AID_ID);
        assertEquals(3, data.environmentClassificationUnit);
        assertEquals(93.32, data.soundParameters.get(2), 0.01);
        // Storing the reading also ran noise monitoring, which left exactly one row.
        assertEquals(1, NoiseMonitoringTest.variables().size());

        // the aid reports volume 2 muted, then program 1
        change(gatt, MAIN_VOLUME, 2, 0);
        change(gatt, ACTIVE_PROGRAM_ID, 1);
        // and a program written to the aid, as the controls do
        ((HAClientService) ReflectionHelpers.getField(collector, "hearingAidClient")).changeProgram(HADevice.Label.LEFT, 2);
        List<HAUserChange> changes = Storage.getInstance().load(HAUserChange.class);
        // Each of the three changes is stored once, in the order it happened, and each carries the
        // aid's id.
        assertEquals(3, changes.size());
        for (HAUserChange change : changes) assertEquals("HI-0", change.hearing_AID_ID);
        assertEquals(Arrays.asList("volume", "program", "program"), Arrays.asList(changes.get(0).changed, changes.get(1).changed, changes.get(2).changed));
        // The volume change keeps its value and muted flag, and the third change records the
        // program written, 2.
        assertEquals(2, changes.get(0).value);
        assertTrue(changes.get(0).muted);
        assertEquals(2, changes.get(2).value);
    }
}
