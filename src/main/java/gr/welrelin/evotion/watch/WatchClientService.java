/*
 * Acts as a locally bound Bluetooth LE client for a heart rate watch. On creation it checks the
 * location permission and the Bluetooth state, then connects to a stored watch, or scans up to ten
 * seconds for a Heart Rate service advertiser and stores the first one found. Connection changes
 * are reported both as Event objects and as WATCH_STATE values on the default EventBus. initialize
 * starts a measurement: the notifications are enabled once services are known, each reading is
 * added to mHeartRates, and a main-looper timer then disables them and posts the list followed by
 * FINISHED.
 */
package gr.welrelin.evotion.watch;

import android.Manifest;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelUuid;
import android.support.v4.content.ContextCompat;

import gr.welrelin.evotion.app.Config;
import gr.welrelin.evotion.entity.BondedBluetoothDevice;
import gr.welrelin.evotion.entity.MessageEvent;
import gr.welrelin.evotion.util.Log;
import gr.welrelin.evotion.util.Storage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * Bluetooth LE client of the smartwatch: connects to the stored watch or to the first one a scan
 * for the Heart Rate service finds, turns its heart rate notifications on and off, collects the
 * readings of a timed measurement and posts states and readings on the EventBus.
 */
public class WatchClientService extends Service {

    public class LocalBinder extends Binder {
        public WatchClientService getService() {
            return WatchClientService.this;
        }
    }

    /**
     * Posted on the default EventBus: CONNECTED and DISCONNECTED on connection changes,
     * DATA_CHANGED after each reading, and FINISHED after the measurement list.
     */
    public enum WATCH_STATE {
        CONNECTED,
        DATA_CHANGED,
        DISCONNECTED,
        FINISHED
    }

    private final static String TAG = "BLE WATCH";
    /**
     * How long a scan may run before scanTimeout stops it and reports DEVICE_NOT_FOUND.
     */
    private final static long SCAN_PERIOD_MILLIS = 10000;
    /**
     * These are the standard Bluetooth SIG UUIDs for the Heart Rate service, the Heart Rate
     * Measurement characteristic and the client characteristic configuration descriptor.
     */
    private final static UUID HEART_RATE_SERVICE = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
    private final static UUID HEART_RATE_MEASUREMENT = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
    private final static UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private IBinder mBinder = new LocalBinder();
    /**
     * The scan timeout and the measurement end both run on the main looper through this handler.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mScanner;
    /**
     * Set on connect and again once the connection is up, and null after a disconnect;
     * getHeartRateMeasures does nothing while it is null.
     */
    private BluetoothGatt mGatt;
    /* The readings of the running measurement, null when none runs */
    private List<Integer> mHeartRates;

    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.d(TAG, "connected");
                mGatt = gatt;
                // Service discovery must finish before getService can find the Heart Rate service;
                // onServicesDiscovered continues from there.
                gatt.discoverServices();
                Event event = new Event(MessageEvent.Action.DEVICE_CONNECTED);
                event.watchDevice = new WatchDevice(gatt.getDevice());
                event.send();
                EventBus.getDefault().post(WATCH_STATE.CONNECTED);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.d(TAG, "disconnected");
                new Event(MessageEvent.Action.DEVICE_DISCONNECTED).send();
                EventBus.getDefault().post(WATCH_STATE.DISCONNECTED);
                // Closing releases the GATT client, and clearing mGatt makes later notification
                // requests do nothing until the next connect.
                gatt.close();
                mGatt = null;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Re-enables notifications only when initialize has already started a measurement,
            // since its own attempt may have come before discovery finished.
            if (mHeartRates != null) {
                getHeartRateMeasures(true);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (characteristic.getUuid().equals(HEART_RATE_MEASUREMENT)) {
                // Bit 0 of the flags byte selects the value format. Bytes 0x00 0x48 give an 8-bit
                // 72 at offset 1, while 0x01 0x48 0x00 give a 16-bit little-endian 72 at offsets 1
                // and 2.
                int format = (characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) & 1) == 0
                        ? BluetoothGattCharacteristic.FORMAT_UINT8
                        : BluetoothGattCharacteristic.FORMAT_UINT16;
                int heartRate = characteristic.getIntValue(format, 1);
                // Reading the field once means a null set by measurementEnd between the check and
                // the add cannot cause a NullPointerException.
                List<Integer> heartRates = mHeartRates;
                if (heartRates != null) {
                    heartRates.add(heartRate);
                }
                new Event(MessageEvent.Action.HEART_RATE_MEASURE, MessageEvent.Label.HEART_RATE, heartRate).send();
                EventBus.getDefault().post(WATCH_STATE.DATA_CHANGED);
            }
        }
    };

    private ScanCallback scanCallback = new ScanCallback() {

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            Log.d(TAG, "onScanResult " + result.getDevice().getAddress());
            // Stopping first cancels the timeout and prevents further results of the same scan
            // from starting more connections.
            stopScanning();
            // Storing the address as a WEAR device lets the next createConnections connect
            // directly without scanning.
            Storage.getInstance().update(new BondedBluetoothDevice(BondedBluetoothDevice.WEAR, result.getDevice().getAddress()));
            connect(result.getDevice());
        }
    };

    private Runnable scanTimeout = () -> {
        stopScanning();
        new Event(MessageEvent.Action.DEVICE_NOT_FOUND).send();
    };

    private Runnable measurementEnd = () -> {
        // Disables the notifications first; clearing mHeartRates then stops collection and keeps
        // onServicesDiscovered from turning them back on. Subscribers receive the list before
        // FINISHED.
        getHeartRateMeasures(false);
        List<Integer> heartRates = mHeartRates;
        mHeartRates = null;
        EventBus.getDefault().post(heartRates);
        EventBus.getDefault().post(WATCH_STATE.FINISHED);
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("Lifecycle", "WatchClientService onCreate");
        // getAdapter returns null on a device without Bluetooth, and the later null checks cover
        // that case.
        mBluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        createConnections();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("Lifecycle", "WatchClientService onDestroy");
        stopScanning();
        // Closes any open connection so the GATT client is released along with the service.
        if (mGatt != null) {
            mGatt.close();
        }
    }

    public void createConnections() {
        // Without the location permission, nothing connects and nothing scans; createConnections
        // is public, so it can be called again once the permission is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            new Event(MessageEvent.Action.LOCATION_PERMISSION_REQUIRED).send();
            return;
        }
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            new Event(MessageEvent.Action.BLUETOOTH_IS_DISABLED).send();
            return;
        }
        // The first stored watch is used, and scanning is skipped entirely.
        for (BondedBluetoothDevice bondedDevice : Storage.getInstance().load(BondedBluetoothDevice.class)) {
            if (bondedDevice.isWatch()) {
                connect(mBluetoothAdapter.getRemoteDevice(bondedDevice.address));
                return;
            }
        }

        /* No stored watch: scan for one, giving up after the scan period */
        mHandler.postDelayed(scanTimeout, SCAN_PERIOD_MILLIS);
        // The filter limits results to devices advertising the Heart Rate service.
        List<ScanFilter> scanFilters = Collections.singletonList(
                new ScanFilter.Builder().setServiceUuid(new ParcelUuid(HEART_RATE_SERVICE)).build());
        // The scanner is kept in a field so that stopScanning can stop this same scan.
        mScanner = mBluetoothAdapter.getBluetoothLeScanner();
        mScanner.startScan(scanFilters, new ScanSettings.Builder().build(), scanCallback);
    }

    /**
     * Starts a measurement: collects the heart rate readings for
     * Config.Schedule.HEART_RATE_MONITOR_MEASUREMENT_MILLIS, then posts them as a List<Integer>
     * followed by WATCH_STATE.FINISHED.
     *
     * @return false when Bluetooth can't be used
     */
    public boolean initialize() {
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            return false;
        }
        // A new list replaces any earlier one, so calling initialize during a measurement discards
        // the readings collected so far.
        mHeartRates = new ArrayList<>();
        /* Does nothing until the services are discovered; onServicesDiscovered calls it again */
        getHeartRateMeasures(true);
        // Removing a pending end first means a repeated initialize restarts the timer instead of
        // scheduling two ends.
        mHandler.removeCallbacks(measurementEnd);
        mHandler.postDelayed(measurementEnd, Config.Schedule.HEART_RATE_MONITOR_MEASUREMENT_MILLIS);
        return true;
    }

    /**
     * Turns the heart rate notifications of the watch on or off.
     */
    public void getHeartRateMeasures(boolean enable) {
        // The service is null when there is no connection or services are not yet discovered, and
        // then the call does nothing.
        BluetoothGattService service = mGatt == null ? null : mGatt.getService(HEART_RATE_SERVICE);
        if (service != null) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(HEART_RATE_MEASUREMENT);
            // This only turns on local delivery of notifications; writing the descriptor below is
            // what tells the watch to start or stop sending them.
            mGatt.setCharacteristicNotification(characteristic, enable);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
            descriptor.setValue(enable
                    ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            mGatt.writeDescriptor(descriptor);
        }
    }

    private void connect(BluetoothDevice device) {
        Log.d(TAG, "Try to connect the device: " + device.getAddress());
        // With autoConnect false, Android makes a direct connection attempt; the result arrives in
        // gattCallback.
        mGatt = device.connectGatt(this, false, gattCallback);
    }

    private void stopScanning() {
        // The pending timeout is removed even when no scanner is active.
        mHandler.removeCallbacks(scanTimeout);
        if (mScanner != null) {
            mScanner.stopScan(scanCallback);
            mScanner = null;
        }
    }

    /**
     * The connected watch as the screens show it.
     */
    public static class WatchDevice {
        private String deviceName;

        WatchDevice(BluetoothDevice device) {
            // Falls back to the device address when the watch reports no name.
            deviceName = device.getName() != null ? device.getName() : device.getAddress();
        }

        public String getDeviceName() {
            return deviceName;
        }
    }

    public static class Event extends MessageEvent {
        public WatchDevice watchDevice;

        public Event(Action action) {
            super(action);
        }

        public Event(Action action, Label label, Object payload) {
            super(action, label, payload);
        }

        public int getHeartRate() {
            // Valid only for events built with an Integer payload, such as HEART_RATE_MEASURE; on
            // other events the cast or the unboxing throws.
            return (Integer) payload;
        }
    }
}
