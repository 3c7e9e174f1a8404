/*
 * Keeps Bluetooth LE GATT connections to a pair of hearing aids and turns their characteristic
 * reads, writes and notifications into Event messages. When the service is created it registers a
 * Bluetooth state receiver and runs createConnections. That method keeps two connection slots,
 * connects directly to hearing-aid addresses saved in Storage, and scans for devices advertising
 * the MAIN service when fewer than two are saved. Each slot's GATT callback discovers services,
 * reads the EAR characteristic to learn whether the aid is left or right, saves that address and
 * then reads the HI ID. Client calls find a slot by that ear label and queue requests on the
 * slot's HARequestQueue, so nothing reaches an aid until its ear is known. The slot list is shared
 * by the GATT callbacks and the threads that call the public methods.
 */
package gr.welrelin.evotion.hearingAids;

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
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.support.v4.content.ContextCompat;

import gr.welrelin.evotion.app.Config;
import gr.welrelin.evotion.app.enumeration.ErrorType;
import gr.welrelin.evotion.entity.BondedBluetoothDevice;
import gr.welrelin.evotion.entity.HADevice;
import gr.welrelin.evotion.entity.HAEnvironmentData;
import gr.welrelin.evotion.entity.HAMainVolume;
import gr.welrelin.evotion.entity.MessageEvent;
import gr.welrelin.evotion.entity.ProblemReport;
import gr.welrelin.evotion.util.Elvis;
import gr.welrelin.evotion.util.Log;
import gr.welrelin.evotion.util.Storage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Clients bind to the service and get a LocalBinder whose getService returns this same instance.
 * They then call the public read, write and watch methods directly; the answers arrive as Event
 * messages rather than return values.
 */
public class HAClientService extends Service {

    /**
     * One hearing-aid connection. connectWithDevice moves its state from DISCONNECTED to
     * CONNECTING, the callback moves it to CONNECTED, and a drop moves it back to DISCONNECTED.
     * connectedDevice stays null until the EAR characteristic has been read, so every lookup by
     * ear label skips the slot before then.
     */
    public class HearingAidConnectionSlot {
        /**
         * Set from the return value of connectGatt in connectWithDevice; it stays null until the
         * slot's first connection attempt.
         */
        public BluetoothGatt gatt;
        public State state;
        public HADevice connectedDevice;
        /**
         * Each slot has its own queue. The read and write completion callbacks below report to it,
         * and every new connection clears it and points it at the new GATT.
         */
        private HARequestQueue requests;

        public BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);

                if (newState == BluetoothProfile.STATE_CONNECTED) {

                    Log.d(TAG, "connected");

                    state = State.CONNECTED;
                    // allDevicesAreConnected needs at least two slots, all CONNECTED, so the scan
                    // stops only once both ears are up. It keeps running while just one is
                    // connected.
                    if (allDevicesAreConnected()) {
                        stopScanning(scanCallback);
                    }

                    /* Discover services, on the callback's GATT: the slot's is set only when connectGatt returns */
                    gatt.discoverServices();
                    // Requests left over from an earlier connection are dropped before the queue
                    // is bound to this GATT, so they are never sent over the new link.
                    HearingAidConnectionSlot.this.requests.clearRequestQueue();
                    HearingAidConnectionSlot.this.requests.setGatt(gatt);

                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

                    Log.d(TAG, "disconnected");

                    // DISCONNECTED makes the slot eligible again for getFreeConnectionSlot while
                    // it is still in the list.
                    state = State.DISCONNECTED;
                    // A slot whose ear was known is ended for good. Clients get
                    // DEVICE_DISCONNECTED, a problem report is stored, the GATT is closed and the
                    // slot leaves the list. createConnections later adds a fresh slot when only
                    // one remains.
                    if (connectedDevice != null) {
                        sendEvent(MessageEvent.Action.DEVICE_DISCONNECTED, connectedDevice);
                        insertDisconnectionReport();
                        gatt.disconnect();
                        gatt.close();
                        connectionSlots.remove(HearingAidConnectionSlot.this);
                    } else {
                        /* Dropped before its ear was read: the slot is used again with a new GATT */
                        gatt.close();
                    }
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);

                // this will get called after the client initiates a BluetoothGatt.discoverServices() call
                if (status == BluetoothGatt.GATT_SUCCESS) {

                    // The EAR read is the first request after discovery. Its result in
                    // onCharacteristicRead labels the slot, and every later label-based call
                    // depends on that label.
                    BluetoothGattCharacteristic characteristic = getCharacteristic(gatt, GATTServices.Label.HI, GATTCharacteristics.Label.EAR);
                    if (characteristic != null) {
                        gatt.readCharacteristic(characteristic);
                    } else {
                        Log.i(TAG, "ear characteristic not found");
                    }
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicRead(gatt, characteristic, status);

                // The queue is told the read is done before the status is checked, so a failed
                // read also finishes its request.
                HearingAidConnectionSlot.this.requests.readRequestCompleted(characteristic);

                // this will get called after a BluetoothGatt.readCharacteristic() call
                if (status == BluetoothGatt.GATT_SUCCESS) {

                    Log.d(TAG, "onCharacteristicRead");
                    HACharacteristicParser parser = new HACharacteristicParser();

                    if (characteristic.getUuid().equals(GATTCharacteristics.getCharacteristicUUID(GATTCharacteristics.Label.EAR))) {

                        HADevice.Label ear = parser.readEar(characteristic);
                        Log.i("BLE Ear", ear.toString());

                        // Only the first EAR read creates the device object. A repeated read keeps
                        // the object and only overwrites its label a few lines below.
                        if (connectedDevice == null) {
                            connectedDevice = new HADevice(parser.readEar(characteristic));
                            Log.i("BLE Ear", connectedDevice.label.toString());
                        }

                        // Saves the address under LEFT_HA or RIGHT_HA so that getBondedDevices can
                        // connect to this aid directly on the next createConnections.
                        addBondedDevice(ear, gatt.getDevice().getAddress());

                        connectedDevice.label = ear;

                        // Queued only now, because getHIID finds the GATT through the slot's ear
                        // label, and that label was set just above.
                        getHIID(connectedDevice.label);
                        Log.d(TAG, connectedDevice.label.name() + " connected");
                        sendEvent(MessageEvent.Action.DEVICE_CONNECTED, connectedDevice);
                    }

                    // The HI ID is stored only once per device object; sendEvent later copies it
                    // into sound environment data. Both branches emit DATA_READ, and sendEvent
                    // decides whether an event is actually sent.
                    if(characteristic.getUuid().equals(GATTCharacteristics.getCharacteristicUUID(GATTCharacteristics.Label.HI_ID))){
                        if (connectedDevice != null && connectedDevice.ID == null) {
                            connectedDevice.ID = parser.readHIID(characteristic);
                        }
                        sendEvent(MessageEvent.Action.DATA_READ, characteristic, connectedDevice);
                    }else {
                        sendEvent(MessageEvent.Action.DATA_READ, characteristic, connectedDevice);
                    }

                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);

                HearingAidConnectionSlot.this.requests.writeRequestCompleted(characteristic);

                // this will get called after a BluetoothGatt.writeCharacteristic() call
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Log.d(TAG, "onCharacteristicWrite " + characteristic.getUuid());
                    sendEvent(MessageEvent.Action.DATA_WRITE, characteristic, connectedDevice);
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);

                Log.d(TAG, "onCharacteristicChanged " + characteristic.getUuid());
                // Sound environment notifications are not parsed here. A read of the
                // characteristic is queued instead, and its result leaves through
                // onCharacteristicRead as DATA_READ.
                if (characteristic.getUuid().equals(GATTCharacteristics.getCharacteristicUUID(GATTCharacteristics.Label.SOUND_ENVIRONMENT_PARAMETERS))) {
                    HearingAidConnectionSlot.this.requests.requestRead(characteristic);
                } else {
                    // Every other notified characteristic, such as active program or main volume,
                    // goes to clients directly as DATA_CHANGED.
                    sendEvent(MessageEvent.Action.DATA_CHANGED, characteristic, connectedDevice);
                }
            }

            @Override
            public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorRead(gatt, descriptor, status);
                // this will get called after the client initiates a BluetoothGatt.readDescriptor(BluetoothGattDescriptor) call
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorWrite(gatt, descriptor, status);
                // this will get called after a BluetoothGatt.writeDescriptor(BluetoothGattDescriptor) call
            }

            @Override
            public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
                super.onReliableWriteCompleted(gatt, status);
                // this will get called after a BluetoothGatt#executeReliableWrite() call is made
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                super.onReadRemoteRssi(gatt, rssi, status);
                // this will get called once a BluetoothGatt.readRemoteRssi() call initiated by the client completes.
            }

            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                super.onMtuChanged(gatt, mtu, status);
                // this will get called once a BluetoothGatt.requestMtu(int) call initiated by the client completes.
            }
        };

        /**
         * A new slot starts DISCONNECTED with no device, so getFreeConnectionSlot can hand it to
         * the next connection attempt.
         */
        public HearingAidConnectionSlot() {
            this.state = State.DISCONNECTED;
            this.connectedDevice = null;
            this.requests = new HARequestQueue();
        }
    }

    /**
     * Returned by onBind for in-process clients, who call getService to reach this service object.
     */
    public class LocalBinder extends Binder {
        public HAClientService getService() {
            return HAClientService.this;
        }
    }

    /**
     * A slot's connection progress. getConnectionState maps each value to a DEVICE_* action.
     */
    public enum State {
        DISCONNECTED,
        CONNECTING,
        CONNECTED
    }

    private final int REQUEST_ACCESS_FINE_LOCATION = 2;
    private final static String TAG = "BLE";

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothManager mBluetoothManager;
    private IBinder mBinder = new LocalBinder();
    /* The GATT callbacks remove slots on a binder thread while the main thread goes through them */
    private List<HearingAidConnectionSlot> connectionSlots = new CopyOnWriteArrayList<>();
    /**
     * Each scan result goes to connectWithDevice. That method ignores an address already held by a
     * connecting or connected slot and needs a free slot, so repeated results for one aid do not
     * open extra connections.
     */
    private ScanCallback scanCallback = new ScanCallback() {

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);

            Log.d(TAG, "onScanResult " + result.getDevice().getAddress());

            BluetoothDevice bluetoothDevice = result.getDevice();
            connectWithDevice(bluetoothDevice);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            // A failed scan is only logged; nothing restarts it here.
            Log.d(TAG, "onScanFailed: " + errorCode);
        }
    };

    /* Bluetooth turns on a while after createConnections asks for it: the connections are made then */
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ERROR is the fallback when the extra is missing, so only a real STATE_ON transition
            // starts another createConnections.
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
                createConnections();
            }
        }
    };

    /**
     * The receiver is registered before createConnections so that, if that call has to turn
     * Bluetooth on, the later STATE_ON broadcast runs it again.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("Lifecycle", "HAClientService onCreate");
        registerReceiver(bluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        createConnections();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.e("Lifecycle", "HAClientService onBind");
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.e("Lifecycle", "HAClientService onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("Lifecycle", "HAClientService onDestroy");
        unregisterReceiver(bluetoothStateReceiver);
        closeConnections();
    }

    /**
     * Runs from onCreate, from the Bluetooth STATE_ON broadcast and from clients. It returns early
     * when location permission, the manager, the adapter or an enabled adapter is missing, and
     * each missing case is only logged or signalled.
     */
    public void createConnections() {

        // Current per-ear states are published first, so clients get them even when a later check
        // returns early.
        getConnectionState();

        // Android delivers BLE scan results only with location permission. Without it, clients get
        // LOCATION_PERMISSION_REQUIRED and no connection is attempted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.e(TAG, "Location permission not granted");
            sendEvent(MessageEvent.Action.LOCATION_PERMISSION_REQUIRED);
            return;
        }

        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return;
        } else {

            // enable() only starts switching the adapter on, so the second isEnabled check usually
            // still fails. The bluetoothStateReceiver then calls this method again once STATE_ON
            // arrives.
            if (!mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.enable();
            }
            if (!mBluetoothAdapter.isEnabled()) {
                Log.d(TAG, "Bluetooth is turning on");
                return;
            }

            if (allDevicesAreConnected()) {
                Log.d(TAG, "Connections are already open.");
            } else {

                HearingAidConnectionSlot connectionSlot1 = new HearingAidConnectionSlot();
                HearingAidConnectionSlot connectionSlot2 = new HearingAidConnectionSlot();

                // Brings the list to exactly two slots. An empty list gets two new slots, more
                // than two are replaced by two new ones, one slot gets a partner, and exactly two
                // are kept. Example: after the left aid drops and its slot is removed, the right
                // aid's slot stays and one fresh slot is added.
                if (connectionSlots.isEmpty()) {
                    connectionSlots.add(connectionSlot1);
                    connectionSlots.add(connectionSlot2);
                } else if (connectionSlots.size() > 2) {
                    connectionSlots.clear();
                    connectionSlots.add(connectionSlot1);
                    connectionSlots.add(connectionSlot2);
                } else if (connectionSlots.size() == 1) {
                    connectionSlots.add(new HearingAidConnectionSlot());
                }

                // Saved hearing-aid addresses are connected directly, with no scan needed for
                // them.
                List<BluetoothDevice> bondedDevices = getBondedDevices();

                for (BluetoothDevice bondedDevice : bondedDevices) {
                    connectWithDevice(bondedDevice);
                }

                Log.d(TAG, String.format("Connected to %d bonded devices", bondedDevices.size()));

                // With fewer than two saved aids, a scan looks for the rest. Example: only LEFT is
                // saved, so one direct connection starts and the scan can fill the other free
                // slot.
                if (bondedDevices.size() < 2) {
                    startScanning();
                }
            }
        }
    }

    /**
     * Publishes one state event per ear label.
     */
    public void getConnectionState() {
        for (HADevice.Label device : HADevice.Label.values()) {
            getConnectionState(device);
        }
    }

    /**
     * A slot is found only after its EAR read, so an ear whose slot is still connecting is
     * reported as DEVICE_DISCONNECTED. The event carries a new HADevice holding just the label,
     * without the slot's ID.
     */
    public void getConnectionState(HADevice.Label deviceLabel) {

        HearingAidConnectionSlot slot = getDeviceConnectionSlot(deviceLabel);
        MessageEvent.Action action = null;
        if (slot == null) {
            action = MessageEvent.Action.DEVICE_DISCONNECTED;
        } else if (slot.state == State.DISCONNECTED) {
            action = MessageEvent.Action.DEVICE_DISCONNECTED;
        } else if (slot.state == State.CONNECTING) {
            action = MessageEvent.Action.DEVICE_CONNECTING;
        } else if (slot.state == State.CONNECTED) {
            action = MessageEvent.Action.DEVICE_CONNECTED;
        }

        sendEvent(action, new HADevice(deviceLabel));
    }

    /**
     * Like the other getters below, this resolves label to slot GATT to HI service to
     * characteristic. When any step is missing, getCharacteristic logs an error and nothing is
     * queued. The value comes back through onCharacteristicRead as a DATA_READ event.
     */
    public void getHIID(HADevice.Label HADevice) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(HADevice, GATTServices.Label.HI, GATTCharacteristics.Label.HI_ID);
        if (characteristic != null) {
            readCharacteristic(HADevice, characteristic);
        }
    }

    public void getMainVolume(HADevice.Label HADevice) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(HADevice, GATTServices.Label.HI, GATTCharacteristics.Label.MAIN_VOLUME);
        if (characteristic != null) {
            readCharacteristic(HADevice, characteristic);
        }
    }

    /**
     * The parser builds the value from the caller's volume and mute flag. A successful write is
     * reported back as DATA_WRITE with the written value.
     */
    public void muteVolume(HADevice.Label HADevice, int mainVolume, boolean mute) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(HADevice, GATTServices.Label.HI, GATTCharacteristics.Label.MAIN_VOLUME);
        if (characteristic != null) {
            HACharacteristicParser parser = new HACharacteristicParser();
            characteristic = parser.writeMuteCommand(characteristic, mainVolume, mute);
            writeCharacteristic(HADevice, characteristic);
        }
    }

    /**
     * Writes the parser's volume command only when both the label and the characteristic are
     * present.
     */
    public void changeVolume(HADevice.Label HADevice, int volumeLevel) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(HADevice, GATTServices.Label.HI, GATTCharacteristics.Label.MAIN_VOLUME);
        if (HADevice != null && characteristic != null) {
            HACharacteristicParser parser = new HACharacteristicParser();
            characteristic = parser.changeVolumeCommand(characteristic, volumeLevel);
            writeCharacteristic(HADevice, characteristic);
        }
    }

    /**
     * Same path as changeVolume, but on ACTIVE_PROGRAM_ID with a program channel command.
     */
    public void changeProgram(HADevice.Label HADevice, int programChannel) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(HADevice, GATTServices.Label.HI, GATTCharacteristics.Label.ACTIVE_PROGRAM_ID);
        if (HADevice != null && characteristic != null) {
            HACharacteristicParser parser = new HACharacteristicParser();
            characteristic = parser.changeProgramCommand(characteristic, programChannel);
            writeCharacteristic(HADevice, characteristic);
        }
    }

    /**
     * sendEvent only logs the minimum and maximum for this characteristic and builds no event, so
     * clients receive nothing from this read.
     */
    public void getVolumeRanges(HADevice.Label HADevice) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(HADevice, GATTServices.Label.HI, GATTCharacteristics.Label.VOLUME_RANGES);
        if (characteristic != null) {
            readCharacteristic(HADevice, characteristic);
        }
    }

    /**
     * The parsed environment data reaches clients tagged with the aid's HI ID when that ID has
     * been read.
     */
    public void getSoundEnvironmentParameters(HADevice.Label HADevice) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(HADevice, GATTServices.Label.HI, GATTCharacteristics.Label.SOUND_ENVIRONMENT_PARAMETERS);
        if (characteristic != null) {
            readCharacteristic(HADevice, characteristic);
        }
    }

    public void getActiveProgram(HADevice.Label HADevice) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(HADevice, GATTServices.Label.HI, GATTCharacteristics.Label.ACTIVE_PROGRAM_ID);
        if (characteristic != null) {
            readCharacteristic(HADevice, characteristic);
        }
    }

    /**
     * watch true queues a subscription and false queues its removal. Sound environment
     * notifications then trigger reads, as handled in onCharacteristicChanged.
     */
    public void watchSoundEnvironmentParameters(HADevice.Label HADevice, boolean watch) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(HADevice, GATTServices.Label.HI, GATTCharacteristics.Label.SOUND_ENVIRONMENT_PARAMETERS);
        if (characteristic != null) {
            watchCharacteristic(HADevice, characteristic, watch);
        }
    }

    /**
     * Queues the active program watch before the main volume watch. Either one is skipped on its
     * own if its characteristic is missing, and their notifications arrive as DATA_CHANGED.
     */
    public void watchUsagePatterns(HADevice.Label HADevice, boolean watch) {
        BluetoothGattCharacteristic activeProgramIdCharacteristic = getCharacteristic(HADevice, GATTServices.Label.HI, GATTCharacteristics.Label.ACTIVE_PROGRAM_ID);
        BluetoothGattCharacteristic mainVolumeCharacteristic = getCharacteristic(HADevice, GATTServices.Label.HI, GATTCharacteristics.Label.MAIN_VOLUME);
        if (activeProgramIdCharacteristic != null) {
            watchCharacteristic(HADevice, activeProgramIdCharacteristic, watch);
        }
        if (mainVolumeCharacteristic != null) {
            watchCharacteristic(HADevice, mainVolumeCharacteristic, watch);
        }
    }

    /**
     * Goes only to the first slot in list order with a known ear, not to both aids.
     */
    public void changeDefaultSettings(byte bootProgram, byte volumeStep) {
        HADevice.Label HADevice = getOneConnectedDevice();
        BluetoothGattCharacteristic characteristic = getCharacteristic(HADevice, GATTServices.Label.HI, GATTCharacteristics.Label.DEFAULT_SETTINGS);
        if (HADevice != null && characteristic != null) {
            HACharacteristicParser parser = new HACharacteristicParser();
            characteristic = parser.writeDefaultSettings(characteristic, bootProgram, volumeStep);
            writeCharacteristic(HADevice, characteristic);
        }
    }

    //////////////////////////////////////////////////

    private void sendEvent(MessageEvent.Action action) {
        Event event = new Event(action);
        event.send();
    }

    private void sendEvent(MessageEvent.Action action, HADevice device) {
        Event event = new Event(action, device);
        event.send();
    }

    /**
     * Picks the Event label and parsed payload from the characteristic UUID. Every matched branch
     * reads device, so callers must pass a non-null device for these characteristics.
     */
    private void sendEvent(MessageEvent.Action action, BluetoothGattCharacteristic characteristic, HADevice device) {

        HACharacteristicParser parser = new HACharacteristicParser();
        Event event = null;

        if (characteristic.getUuid().equals(GATTCharacteristics.getCharacteristicUUID(GATTCharacteristics.Label.HI_ID))) {
            String HIID = parser.readHIID(characteristic);
            Log.d(TAG, device.label + " HIID: " + HIID);
            event = new Event(action, MessageEvent.Label.HA_DEVICE_ID, HIID, device);
        } else if (characteristic.getUuid().equals(GATTCharacteristics.getCharacteristicUUID(GATTCharacteristics.Label.MAIN_VOLUME))) {
            HAMainVolume mainVolume = parser.readMainVolume(characteristic);
            event = new Event(action, MessageEvent.Label.HA_MAIN_VOLUME, mainVolume, device);
            Log.d(TAG, device.label + " HAMainVolume: " + mainVolume.volumeLevel + " " + mainVolume.muted);
        } else if (characteristic.getUuid().equals(GATTCharacteristics.getCharacteristicUUID(GATTCharacteristics.Label.VOLUME_RANGES))) {
            // Volume ranges are two signed bytes, the minimum at offset 0 and the maximum at
            // offset 1. They are only logged, and event stays null.
            int minVolumeRanges = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT8, 0);
            int maxVolumeRanges = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT8, 1);
            Log.d(TAG, device.label + " VolumeRanges: Minimum Volume Range: " + minVolumeRanges + ", MaxVolumeRange: " + maxVolumeRanges);
        } else if (characteristic.getUuid().equals(GATTCharacteristics.getCharacteristicUUID(GATTCharacteristics.Label.ACTIVE_PROGRAM_ID))) {
            int activeProgramId = parser.readActiveProgramId(characteristic);
            event = new Event(action, MessageEvent.Label.HA_ACTIVE_PROGRAM_ID, activeProgramId, device);
            Log.d(TAG, device.label + " ProgramId: " + activeProgramId);
        } else if (characteristic.getUuid().equals(GATTCharacteristics.getCharacteristicUUID(GATTCharacteristics.Label.SOUND_ENVIRONMENT_PARAMETERS))) {
            HAEnvironmentData environmentData = parser.readSoundEnvironmentParameters(characteristic);
            // The ID comes from the device's earlier HI_ID read; if that read has not finished,
            // the field is null.
            environmentData.hearing_AID_ID = device.ID;
            event = new Event(action, MessageEvent.Label.HA_ENVIRONMENT_DATA, environmentData, device);
        }

        // The EAR characteristic, VOLUME_RANGES and any UUID not matched above produce no event.
        if (event != null) {
            event.send();
        }
    }

    /**
     * The callback uses this overload because at service discovery the slot's label is not set yet
     * and its gatt field may not be either. It logs the service and its number of characteristics,
     * and returns null when the service or characteristic is missing.
     */
    private BluetoothGattCharacteristic getCharacteristic(BluetoothGatt GATT, GATTServices.Label serviceLabel, GATTCharacteristics.Label characteristicLabel) {

        BluetoothGattCharacteristic characteristic = null;

        BluetoothGattService service = GATT.getService(GATTServices.getServiceUUID(serviceLabel));
        if (service != null) {
            Log.d(TAG, "service " + service.getUuid().toString());
            /* Log the number of characteristics */
            List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
            Log.d(TAG, characteristics.size() + " in service");
        }
        if (service != null) {
            characteristic = service.getCharacteristic(GATTCharacteristics.getCharacteristicUUID(characteristicLabel));
            if (characteristic != null) {
                Log.d(TAG, "characteristic found: " + characteristic.getUuid().toString());
            }
        }

        return characteristic;
    }

    /**
     * Client methods use this overload. It returns null, with an error log, when no slot has this
     * ear label, the slot has no GATT, or the service or characteristic is absent.
     */
    private BluetoothGattCharacteristic getCharacteristic(HADevice.Label HADevice, GATTServices.Label serviceLabel, GATTCharacteristics.Label characteristicLabel) {

        BluetoothGattCharacteristic characteristic = null;

        BluetoothGattService service = getService(HADevice, serviceLabel);
        if (service != null) {
            characteristic = service.getCharacteristic(
                    GATTCharacteristics.getCharacteristicUUID(characteristicLabel));
        }

        if (characteristic == null) {
            Log.e(TAG, characteristicLabel.name() + " characteristic not found");
        }

        return characteristic;
    }

    /**
     * Goes through getDeviceGatt, so a slot whose ear is still unread gives no service.
     */
    private BluetoothGattService getService(HADevice.Label HADevice, GATTServices.Label serviceLabel) {
        BluetoothGatt GATT = getDeviceGatt(HADevice);
        BluetoothGattService service = null;
        if (GATT != null) {
            service = GATT.getService(GATTServices.getServiceUUID(serviceLabel));
        }
        return service;
    }

    /**
     * The read is queued on the labelled slot. With no matching slot, the request is silently
     * dropped.
     */
    private void readCharacteristic(HADevice.Label HADevice, BluetoothGattCharacteristic characteristic) {
        HearingAidConnectionSlot connectionSlot = getDeviceConnectionSlot(HADevice);
        if (connectionSlot != null) {
            connectionSlot.requests.requestRead(characteristic);
        }
    }

    /**
     * Writes follow the same rule as reads: no slot with the label means nothing is queued.
     */
    private void writeCharacteristic(HADevice.Label HADevice, BluetoothGattCharacteristic characteristic) {
        HearingAidConnectionSlot connectionSlot = getDeviceConnectionSlot(HADevice);
        if (connectionSlot != null) {
            connectionSlot.requests.requestWrite(characteristic);
        }
    }

    /**
     * Passes the watch request to the labelled slot's queue as requestWatch or requestUnwatch.
     */
    private void watchCharacteristic(HADevice.Label HADevice, BluetoothGattCharacteristic characteristic, boolean watch) {
        characteristic.getDescriptor(GATTCharacteristics.getCharacteristicUUID(GATTCharacteristics.Label.NOTIFICATION_DESCRIPTOR));
        HearingAidConnectionSlot connectionSlot = getDeviceConnectionSlot(HADevice);
        if (connectionSlot != null) {
            if (watch) {
                connectionSlot.requests.requestWatch(characteristic);
            } else {
                connectionSlot.requests.requestUnwatch(characteristic);
            }
        }
    }

    //////////////////////////////////////////////////

    private List<ScanFilter> defineScanFilters() {

        /* Set the list of UUIDs that you're interested in discovering */
        List<ScanFilter> scanFilterList = new ArrayList<>();

        /* UUID for the MAIN service */
        String serviceUUID = GATTServices.getService(GATTServices.Label.MAIN).uuid;

        /* Define the filter to filter only the Bluetooth devices that are advertising this UUID */
        ScanFilter serviceUUIDFilter = new ScanFilter.Builder().setServiceUuid(
                ParcelUuid.fromString(serviceUUID)
        ).build();

        // A single filter, so only devices advertising the MAIN service UUID reach onScanResult.
        scanFilterList.add(serviceUUIDFilter);

        return scanFilterList;
    }

    /**
     * No options are set, so the builder's default scan settings apply.
     */
    private ScanSettings defineScanSettings() {

        /* Define the scan settings */
        ScanSettings scanSettings = new ScanSettings.Builder()
                .build();

        return scanSettings;
    }

    /**
     * The Elvis chain starts the scan only when both the adapter and its LE scanner exist.
     */
    private void startScanning() {

        Log.d(TAG, "startScanning");

        List<ScanFilter> scanFilters = defineScanFilters();
        ScanSettings scanSettings = defineScanSettings();

        Elvis.of(mBluetoothAdapter)
                .next(BluetoothAdapter::getBluetoothLeScanner)
                .ifPresent(bluetoothLeScanner ->
                        bluetoothLeScanner.startScan(scanFilters, scanSettings, scanCallback)
                );

        /* Stop the scanning if it doesn't stop automatically */
        Handler handler = new Handler();
        // Every call posts its own stop after Config.HearingAid.SCAN_STOPS_AFTER_MILLIS, even if
        // the scan was already stopped by both aids connecting. new Handler() uses the calling
        // thread's Looper, so the caller must have one.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopScanning(scanCallback);
            }
        }, Config.HearingAid.SCAN_STOPS_AFTER_MILLIS);

    }

    private void stopScanning(ScanCallback scanCallback) {

        Log.d(TAG, "stopScanning");

        if (mBluetoothAdapter != null) {
            BluetoothLeScanner mBluetoothScanner = mBluetoothAdapter.getBluetoothLeScanner();
            // Bluetooth that is off has no scanner, and no scan runs
            if (mBluetoothScanner != null) mBluetoothScanner.stopScan(scanCallback);
        }

    }

    //////////////////////////////////////////////////

    private HADevice.Label getOneConnectedDevice() {
        // Returns the label of the first slot in list order whose ear is known, or null if none
        // is.
        HADevice.Label connectedDevice = null;

        for (HearingAidConnectionSlot slot : connectionSlots)
            if (slot != null && slot.connectedDevice != null) {
                connectedDevice = slot.connectedDevice.label;
                break;
            }

        return connectedDevice;
    }

    /**
     * Returns the first DISCONNECTED slot. With two slots, at most two connections can be in
     * progress or open at once.
     */
    private HearingAidConnectionSlot getFreeConnectionSlot() {
        HearingAidConnectionSlot freeSlot = null;

        for (HearingAidConnectionSlot slot : connectionSlots) {
            if (slot.state == State.DISCONNECTED) {
                freeSlot = slot;
                break;
            }
        }

        return freeSlot;
    }

    /**
     * A slot matches only after its EAR read has set connectedDevice; the first match in list
     * order wins.
     */
    private HearingAidConnectionSlot getDeviceConnectionSlot(HADevice.Label deviceLabel) {
        HearingAidConnectionSlot connectionSlot = null;

        for (HearingAidConnectionSlot slot : connectionSlots)
            if (slot != null && slot.connectedDevice != null && slot.connectedDevice.label == deviceLabel) {
                connectionSlot = slot;
                break;
            }

        return connectionSlot;
    }

    /**
     * Uses the same label match as getDeviceConnectionSlot and returns that slot's GATT, which may
     * still be null.
     */
    private BluetoothGatt getDeviceGatt(HADevice.Label deviceLabel) {
        BluetoothGatt GATT = null;

        for (HearingAidConnectionSlot slot : connectionSlots)
            if (slot != null && slot.connectedDevice != null && slot.connectedDevice.label == deviceLabel) {
                GATT = slot.gatt;
                break;
            }

        return GATT;
    }

    /**
     * Builds device objects from the stored addresses of entries flagged as hearing aids. It
     * returns an empty list when there is no adapter.
     */
    private List<BluetoothDevice> getBondedDevices() {

        List<BluetoothDevice> HABondedDevices = new ArrayList<>();
        if (mBluetoothAdapter != null) {
            List<BondedBluetoothDevice> allBondedDevices = Storage.getInstance().load(BondedBluetoothDevice.class);
            for (BondedBluetoothDevice bondedDevice : allBondedDevices) {
                if (bondedDevice.isHearingAid()) {
                    HABondedDevices.add(mBluetoothAdapter.getRemoteDevice(bondedDevice.address));
                }
            }
        }

        return HABondedDevices;
    }

    /**
     * Any label other than LEFT is stored as RIGHT_HA. update is used rather than insert, so
     * saving an ear again writes the existing record.
     */
    private void addBondedDevice(HADevice.Label deviceLabel, String deviceAddress) {

        BondedBluetoothDevice bondedBluetoothDevice = new BondedBluetoothDevice();
        bondedBluetoothDevice.label = (deviceLabel.equals(HADevice.Label.LEFT))
                ? BondedBluetoothDevice.LEFT_HA
                : BondedBluetoothDevice.RIGHT_HA;
        bondedBluetoothDevice.address = deviceAddress;

        Storage.getInstance().update(bondedBluetoothDevice);
    }

    /**
     * autoConnect is true, so Android keeps waiting for the aid to come into range rather than
     * failing quickly. The state is set to CONNECTING only after connectGatt returns.
     */
    private void connectWithDevice(BluetoothDevice bluetoothDevice) {
        if (deviceIsDisconnected(bluetoothDevice)) {
            Log.d(TAG, "Try to connect the device: " + bluetoothDevice.getAddress());
            HearingAidConnectionSlot freeConnectionSlot = getFreeConnectionSlot();
            if (freeConnectionSlot != null) {
                freeConnectionSlot.gatt = bluetoothDevice.connectGatt(this, true, freeConnectionSlot.gattCallback);
                freeConnectionSlot.state = State.CONNECTING;
            }
        }
    }

    /**
     * Examples: an empty list is false, a single CONNECTED slot is false by the size rule,
     * [CONNECTED, CONNECTING] is false, and [CONNECTED, CONNECTED] is true.
     */
    private boolean allDevicesAreConnected() {
        boolean allConnectionSlotsConnected = true;

        if (connectionSlots.isEmpty()) {
            allConnectionSlotsConnected = false;
        }

        if (connectionSlots.size() == 1) {
            allConnectionSlotsConnected = false;
        }

        for (HearingAidConnectionSlot slot : connectionSlots) {
            if (slot.state != State.CONNECTED) {
                allConnectionSlotsConnected = false;
                break;
            }
        }

        return allConnectionSlotsConnected;
    }

    /**
     * Returns false only when a slot's GATT has the same address and is CONNECTING or CONNECTED. A
     * DISCONNECTED slot still holding that address does not block a new attempt.
     */
    private boolean deviceIsDisconnected(BluetoothDevice bluetoothDevice) {
        boolean deviceDisconnected = true;

        String bluetoothDeviceAddress = bluetoothDevice.getAddress();
        for (HearingAidConnectionSlot slot : connectionSlots) {
            String address = null;
            if (slot.gatt != null) {
                address = slot.gatt.getDevice().getAddress();
            }
            if (address != null && address.equals(bluetoothDeviceAddress) && (slot.state == State.CONNECTED || slot.state == State.CONNECTING)) {
                deviceDisconnected = false;
                break;
            }
        }

        return deviceDisconnected;
    }

    private void disconnectConnections() {
        for (HearingAidConnectionSlot slot : connectionSlots) {
            slot.gatt.disconnect();
        }
    }

    /**
     * GATTs are closed without a disconnect call, and slots without a GATT are skipped. Emptying
     * the list makes the next createConnections start from two new slots.
     */
    private void closeConnections() {
        Log.d(TAG, "closeConnections");

        for (HearingAidConnectionSlot slot : connectionSlots) {
            if (slot.gatt != null) slot.gatt.close();
        }
        connectionSlots.clear();
        stopScanning(scanCallback);
    }

    //////////////////////////////////////////////////

    private void  insertDisconnectionReport(){
        // Stores a BLUETOOTH_DISCONNECTION problem report with that type's description. It is
        // called only when an aid whose ear was known drops.
        ProblemReport problemReport = new ProblemReport(ErrorType.BLUETOOTH_DISCONNECTION,
                ErrorType.BLUETOOTH_DISCONNECTION.getDescription());
        Storage.getInstance().insert(problemReport);
    }

    /**
     * A MessageEvent that also carries the hearing aid it concerns. The constructor taking only an
     * action leaves device null, as with LOCATION_PERMISSION_REQUIRED.
     */
    public static class Event extends MessageEvent {
        public HADevice device = null;

        public Event(Action action) {
            super(action);
        }

        public Event(Action action, Label label, Object payload, HADevice device) {
            super(action, label, payload);
            this.device = device;
        }

        /**
         * Chains to the action-only constructor and then attaches the device, for connection state
         * events that carry no payload.
         */
        public Event(Action action, HADevice device) {
            this(action);
            this.device = device;
        }
    }
}
