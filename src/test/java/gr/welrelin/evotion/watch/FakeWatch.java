/*
 * Sets up the Bluetooth side for the watch tests on Robolectric's shadows. The constructor enables
 * the default adapter, gives a named device a GATT service with a notify-capable characteristic,
 * and queues a scan result for that device. When the app connects, the interceptor keeps the GATT,
 * exposes the service and reports the connection. beat, notifying and disconnect all act on that
 * kept GATT or characteristic, so the app must have connected first. bindableClient makes
 * bindService for WatchClientService return the binder of a service the test builds.
 */
package gr.welrelin.evotion.watch;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the watch tests: Bluetooth on and a watch in range advertising the Heart
 * Rate service, which connects as soon as the app connects to it.
 */
public class FakeWatch {

    private static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * Notify-capable characteristic with no permissions; its value carries each measurement sent
     * by beat.
     */
    private final BluetoothGattCharacteristic heartRate = new BluetoothGattCharacteristic(uuid("2a37"),
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
    /**
     * Set only by the connection interceptor, so it stays null until the app connects.
     */
    private BluetoothGatt gatt;

    private static UUID uuid(String id) {
        // Expands a short hex id onto the fixed 128-bit base, the standard long form of a short
        // Bluetooth UUID.
        return UUID.fromString("0000" + id + "-0000-1000-8000-00805f9b34fb");
    }

    public FakeWatch() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("Watch");
        BluetoothGattService service = new BluetoothGattService(uuid("180d"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // The descriptor is writable so the app can write the value that notifying() compares
        // against.
        heartRate.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(heartRate);
        // Runs when the app connects: it keeps the GATT, makes the service discoverable, allows
        // notifications on the characteristic, then reports the connection at the fixed address.
        shadowOf(device).setGattConnectionInterceptor(g -> {
            gatt = g;
            shadowOf(g).addDiscoverableService(service);
            shadowOf(g).allowCharacteristicNotification(heartRate);
            shadowOf(g).notifyConnection(ADDRESS);
        });
        // The record is parsed by reflection because ScanRecord.parseFromBytes is not public API;
        // the scan result carries signal strength -50 and timestamp 0.
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ClassParameter.from(byte[].class, new byte[]{3, 0x03, 0x0d, 0x18}));
        ((ShadowBluetoothLeScanner) Shadow.extract(adapter.getBluetoothLeScanner()))
                .addScanResult(new ScanResult(device, record, -50, 0));
    }

    /** The watch sends a heart rate measurement */
    public void beat(int bpm) {
        // The bpm is packed as a single byte after a leading zero byte, then the app's GATT
        // callback is invoked directly, as an incoming notification would be.
        heartRate.setValue(new byte[]{0, (byte) bpm});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, heartRate);
    }

    /** Whether the app turned the heart rate notifications on */
    public boolean notifying() {
        // True only while the descriptor holds ENABLE_NOTIFICATION_VALUE; before any write, or
        // after a different value is written, it is false.
        return Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, heartRate.getDescriptor(uuid("2902")).getValue());
    }

    public void disconnect() {
        shadowOf(gatt).notifyDisconnection(ADDRESS);
    }

    /** The watch client a bindService of the app gets; the test creates it as Android would */
    public static ServiceController<WatchClientService> bindableClient() {
        ServiceController<WatchClientService> client = Robolectric.buildService(WatchClientService.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WatchClientService.class);
        // The binder comes from the not-yet-created service at once; callers create the returned
        // controller afterwards, as the tests do.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, intent.getComponent(), client.get().onBind(intent));
        return client;
    }
}
