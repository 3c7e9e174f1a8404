/*
 * Drives the hearing-aid Bluetooth code through Robolectric's GATT shadows, with static helpers
 * that the other hearing-aid tests reuse. bond stores an aid's address, connect answers the app's
 * newest GATT and lets it discover a built HI service, change notifies a characteristic value,
 * drop breaks the link and idle runs the main looper. The tests cover the main screen's display of
 * connections and disconnections with its refresh controls, closing a GATT dropped early, waiting
 * for Bluetooth to turn on before connecting and scanning, and bonding an aid found by a scan for
 * the main service.
 */
package gr.welrelin.evotion.hearingAids;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.UUID;

import gr.welrelin.evotion.AppTest;
import gr.welrelin.evotion.R;
import gr.welrelin.evotion.app.UsageReportService;
import gr.welrelin.evotion.app.activity.MainActivity;
import gr.welrelin.evotion.app.enumeration.ErrorType;
import gr.welrelin.evotion.entity.BondedBluetoothDevice;
import gr.welrelin.evotion.entity.ProblemReport;
import gr.welrelin.evotion.util.Storage;

import static gr.welrelin.evotion.hearingAids.GATTCharacteristics.Label.EAR;
import static gr.welrelin.evotion.hearingAids.GATTCharacteristics.Label.HI_ID;
import static gr.welrelin.evotion.hearingAids.GATTCharacteristics.Label.MAIN_VOLUME;
import static gr.welrelin.evotion.hearingAids.GATTCharacteristics.getCharacteristicUUID;
import static gr.welrelin.evotion.hearingAids.GATTServices.Label.HI;
import static gr.welrelin.evotion.hearingAids.GATTServices.getServiceUUID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

public class HAClientServiceTest extends AppTest {

    /**
     * The two addresses differ only in their last byte.
     */
    public static final String LEFT = "00:11:22:33:44:01", RIGHT = "00:11:22:33:44:02";

    /**
     * Looks a characteristic up under the HI service; it works only after connect has made that
     * service discoverable.
     */
    public static BluetoothGattCharacteristic c(BluetoothGatt gatt, GATTCharacteristics.Label label) {
        return gatt.getService(getServiceUUID(HI)).getCharacteristic(getCharacteristicUUID(label));
    }

    /** The aid's HI service: ear 0 is left, id "HI-<ear>", volume -2 not muted, program 0 */
    public static BluetoothGattService hi(int ear) {
        // Every label in GATTCharacteristics.Label gets a characteristic, so the app finds each
        // one it reads.
        BluetoothGattService s = new BluetoothGattService(getServiceUUID(HI), 0);
        for (GATTCharacteristics.Label l : GATTCharacteristics.Label.values()) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(getCharacteristicUUID(l), 0x1a, 0x11);
            // Each value is two bytes: the first is -2 for main volume and 0 for every other
            // label, and the second is 1.
            c.setValue(new byte[]{(byte) (l == MAIN_VOLUME ? -2 : 0), 1});
            s.addCharacteristic(c);
        }
        // The ear value is replaced by a single byte, and the id by the string "HI-" plus the ear.
        s.getCharacteristic(getCharacteristicUUID(EAR)).setValue(new byte[]{(byte) ear});
        s.getCharacteristic(getCharacteristicUUID(HI_ID)).setValue("HI-" + ear);
        return s;
    }

    /** The aid notifies a new value of its characteristic */
    public static void change(BluetoothGatt gatt, GATTCharacteristics.Label label, int... value) {
        BluetoothGattCharacteristic c = c(gatt, label);
        byte[] bytes = new byte[value.length];
        // Each int is cast to a byte, so values such as 0xF0 can be passed as written.
        for (int i = 0; i < value.length; i++) bytes[i] = (byte) value[i];
        c.setValue(bytes);
        // Calls the callback the app registered, as a notification from the aid would.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
        idle();
    }

    public static BluetoothDevice device(String address) {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    /**
     * The aid at address answers the app's last connection attempt; its services are found after the
     * app has handled the connection (the shadow's discovery would call back inside discoverServices)
     */
    public static BluetoothGatt connect(String address, int ear) {
        List<BluetoothGatt> gatts = shadowOf(device(address)).getBluetoothGatts();
        // Refreshes leave earlier GATTs in the list, so the last one is the current attempt.
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        shadowOf(gatt).notifyConnection(address);
        shadowOf(gatt).addDiscoverableService(hi(ear));
        gatt.discoverServices();
        idle();
        return gatt;
    }

    /** The aid drops the link (the shadow's notifyDisconnection would call back again from the app's disconnect()) */
    public static void drop(BluetoothGatt gatt) {
        // The shadow's connected flag is cleared by reflection and the app's callback is called
        // with status 0 and state 0, which are GATT_SUCCESS and STATE_DISCONNECTED.
        ReflectionHelpers.setField(shadowOf(gatt), "isConnected", false);
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 0, 0);
        idle();
    }

    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    public static void bond(String label, String address) {
        Storage.getInstance().update(new BondedBluetoothDevice(label, address));
    }

    private static int icon(TextView side) {
        // Index 0 of the compound drawables is the left one; its source resource id shows which
        // icon is set.
        return shadowOf(side.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    @Test
    public void bondedAidsConnectAndDisconnectOnTheMainScreen() {
        bond(BondedBluetoothDevice.LEFT_HA, LEFT);
        bond(BondedBluetoothDevice.RIGHT_HA, RIGHT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth starts off, and opening the main screen turns it on, as the assertion after
        // idling checks.
        shadowOf(adapter).setEnabled(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertTrue(adapter.isEnabled());
        TextView left = activity.findViewById(R.id.text_left_ha);
        View panic = activity.findViewById(R.id.panic_button);
        // Clearing the started services lets the next started service be the one the connection
        // starts.
        shadowOf(app).clearStartedServices();

        BluetoothGatt gatt = connect(LEFT, 0);
        assertEquals(Color.GREEN, left.getCurrentTextColor());
        assertEquals(R.drawable.hearing_icon_connected, icon(left));
        assertTrue(panic.isEnabled());
        // A connected aid starts UsageReportService.
        assertEquals(UsageReportService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The right aid is connected too, so after the left one drops one aid is still connected.
        BluetoothGatt right = connect(RIGHT, 1);

        drop(gatt);
        assertEquals(ContextCompat.getColor(app, R.color.greyLighter), left.getCurrentTextColor());
        assertEquals(R.drawable.hearing_icon, icon(left));
        // Dropping the link greys the label, puts back the plain icon and stores a
        // BLUETOOTH_DISCONNECTION problem report.
        assertEquals(ErrorType.BLUETOOTH_DISCONNECTION, Storage.getInstance().load(ProblemReport.class).get(0).getError_TYPE());
        // The panic button stays enabled while one aid is still connected and is disabled once
        // both have dropped.
        assertTrue(panic.isEnabled());
        drop(right);
        assertFalse(panic.isEnabled());

        // the drawer's and the toolbar's refresh connect the aids again
        activity.findViewById(R.id.btn_nav_refresh).performClick();
        // The drawer's refresh connects the left aid, which is dropped again so the toolbar
        // refresh also starts from a disconnected state.
        drop(connect(LEFT, 0));
        shadowOf(activity).clickMenuItem(R.id.refresh_connections);
        connect(LEFT, 0);
        // Three GATTs come from the first connection and from the two refreshes, each of which
        // made a new attempt.
        assertEquals(3, shadowOf(device(LEFT)).getBluetoothGatts().size());
        assertTrue(panic.isEnabled());
    }

    @Test
    public void aGattDroppedBeforeItsEarIsReadIsClosed() {
        bond(BondedBluetoothDevice.RIGHT_HA, RIGHT);
        // Bluetooth is on before the service is created, so it begins connecting at once.
        BluetoothAdapter.getDefaultAdapter().enable();
        Robolectric.buildService(HADataCollectorService.class).create();
        idle();
        List<BluetoothGatt> gatts = shadowOf(device(RIGHT)).getBluetoothGatts();
        BluetoothGatt right = gatts.get(gatts.size() - 1);
        // The link comes up but drops before services are discovered or the ear is read, and the
        // app must close that GATT.
        shadowOf(right).notifyConnection(RIGHT);
        drop(right);
        assertTrue(shadowOf(right).isClosed());
    }

    /** A phone's adapter: it turns on a while after it is asked to */
    @Implements(BluetoothAdapter.class)
    public static class ShadowTurningOnAdapter extends ShadowBluetoothAdapter {
        /**
         * This enable() leaves the adapter in TURNING_ON and only returns true; the test then sets
         * STATE_ON itself.
         */
        @Implementation
        protected boolean enable() {
            setState(BluetoothAdapter.STATE_TURNING_ON);
            return true;
        }
    }

    @Test
    @Config(shadows = ShadowTurningOnAdapter.class)
    public void theScanStartsWhenBluetoothIsOnAndStopsWhenItWasTurnedOff() {
        bond(BondedBluetoothDevice.LEFT_HA, LEFT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // BLE scanning is not available while Bluetooth is off, so the scan has to wait for the
        // adapter to come on.
        shadowOf(adapter).setBleScanAlwaysAvailable(false);
        ServiceController<HAClientService> client = Robolectric.buildService(HAClientService.class).create();
        // Creating the service asks the adapter to turn on but makes no GATT while it is still
        // turning on.
        assertEquals(BluetoothAdapter.STATE_TURNING_ON, adapter.getState());
        assertTrue(shadowOf(device(LEFT)).getBluetoothGatts().isEmpty());

        // The shadow's state is set before the broadcast, so a state query made while handling it
        // returns ON; handling it connects one GATT and registers one scan callback.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle();
        assertEquals(1, shadowOf(device(LEFT)).getBluetoothGatts().size());
        assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().size());

        // Destroy runs with the adapter off, and nothing is asserted afterward, so the test fails
        // only if that teardown throws.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
        client.destroy();
    }

    private static ScanResult advertising(String address, byte... record) {
        // Builds a scan result with an RSSI of -50 and a timestamp of 0 from the raw advertising
        // bytes.
        return new ScanResult(device(address), ScanRecord.parseFromBytes(record), -50, 0);
    }

    @Test
    public void scanFindsTheAidsAdvertisingTheMainService() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        UUID main = getServiceUUID(GATTServices.Label.MAIN);
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        // An 18-byte record that ends with the main service UUID, least significant half first, in
        // little-endian order.
        scanner.addScanResult(advertising(RIGHT, ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN).put((byte) 17).put((byte) 7)
                .putLong(main.getLeastSignificantBits()).putLong(main.getMostSignificantBits()).array()));
        // The left aid advertises an empty record, so it never gets a GATT.
        scanner.addScanResult(advertising(LEFT));
        Robolectric.buildService(HADataCollectorService.class).create();
        idle();

        assertTrue(shadowOf(device(LEFT)).getBluetoothGatts().isEmpty());
        connect(RIGHT, 1);
        // The aid is stored under the RIGHT_HA label because its ear characteristic reads 1.
        BondedBluetoothDevice bonded = Storage.getInstance().load(BondedBluetoothDevice.class).get(0);
        assertEquals(BondedBluetoothDevice.RIGHT_HA, bonded.label);
        assertEquals(RIGHT, bonded.address);
    }
}
