package gr.welrelin.evotion.util;

import android.bluetooth.BluetoothAdapter;

public final class BluetoothUtil {

    public static void enableBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // A device without Bluetooth has no adapter
        if (bluetoothAdapter != null) bluetoothAdapter.enable();

    }

}
