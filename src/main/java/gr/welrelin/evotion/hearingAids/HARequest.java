/*
 * Holds one queued GATT operation: its kind, the characteristic it acts on, and whether a device
 * callback will mark it done.
 */
package gr.welrelin.evotion.hearingAids;

import android.bluetooth.BluetoothGattCharacteristic;

public class HARequest {

    public enum Type {
        READ,
        WRITE,
        WATCH,
        UNWATCH
    }

    public Type type;
    public BluetoothGattCharacteristic characteristic;
    /**
     * When false, the queue completes the request right after issuing it instead of waiting.
     */
    public Boolean hasCallback;

    public HARequest(Type type, BluetoothGattCharacteristic characteristic) {
        this.type = type;
        this.characteristic = characteristic;
        this.hasCallback = true; //read/write requests get a completion callback from the device
    }

    public HARequest(Type type, BluetoothGattCharacteristic characteristic, Boolean hasCallback) {
        this.type = type;
        this.characteristic = characteristic;
        this.hasCallback = hasCallback;
    }
}
