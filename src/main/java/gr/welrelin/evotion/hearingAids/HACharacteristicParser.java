/*
 * Translates between raw hearing-aid GATT characteristic bytes and app entities. Read methods
 * decode a characteristic's current value into a string, ear label, volume, program id or
 * environment data. Command methods encode an index or values into bytes, store them with setValue
 * on the passed characteristic and return that same object for a later write. The class holds no
 * state beyond two constant lookup tables, so one instance can serve any number of devices.
 * getHexValue renders bytes as text for the environment parser, and hexStringToByteArray turns
 * table entries back into bytes.
 */
package gr.welrelin.evotion.hearingAids;

import android.bluetooth.BluetoothGattCharacteristic;

import gr.welrelin.evotion.entity.HADevice;
import gr.welrelin.evotion.entity.HAEnvironmentData;
import gr.welrelin.evotion.entity.HAMainVolume;

public class HACharacteristicParser {

    public HACharacteristicParser() {
    }

    public String readHIID(BluetoothGattCharacteristic characteristic){
        return characteristic.getStringValue(0);
    }

    /**
     * Byte 0 is read as unsigned, and only 0 maps to LEFT, so 1, 2 or 255 all give RIGHT.
     */
    public HADevice.Label readEar(BluetoothGattCharacteristic characteristic){
        int val = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        return (val == 0) ? HADevice.Label.LEFT : HADevice.Label.RIGHT;
    }

    /*
    Format: volume step (1 byte, signed), mute status (1 byte, 0 means muted)
     */
    public HAMainVolume readMainVolume(BluetoothGattCharacteristic characteristic){
        // Byte 0 is sign-extended, so a raw 0xFF gives -1. Byte 1 is unsigned, and muted is true
        // only when it is 0, which matches the encoding writeMuteCommand uses.
        int volumeLevel = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT8, 0);
        int muted = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1);
        HAMainVolume mainVolume = new HAMainVolume(volumeLevel, muted == 0);
        return mainVolume;
    }

    /*
        Used Memories / Programs: 0-3
     */
    public int readActiveProgramId(BluetoothGattCharacteristic characteristic){
        return  characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
    }

    /*
        Sound Parameters: three 2-byte SPL values, followed by
        - Environment Classification Unit: last 2 bytes
     */
    public HAEnvironmentData readSoundEnvironmentParameters(BluetoothGattCharacteristic characteristic){
        // The value needs at least six bytes or the indexing below throws
        // ArrayIndexOutOfBoundsException. With exactly six, the classification pair is the same
        // two bytes as the third value.
        String value = getHexValue(characteristic);
        String[] bytes = value.split("-");

        // Pairs are joined high byte first, so bytes 01 and 80 become "0180", which parses as the
        // unsigned value 384.
        String signal = bytes[0]+bytes[1];
        String noise = bytes[2]+bytes[3];
        String extra = bytes[4]+bytes[5];
        String ecu = bytes[bytes.length-2]+bytes[bytes.length-1];

        HAEnvironmentData haEnvironmentData = new HAEnvironmentData();
        double signalSPL = Integer.parseInt(signal,16);
        double noiseSPL = Integer.parseInt(noise,16);
        double extraSPL = Integer.parseInt(extra,16);
        int environmentClassification = Integer.parseInt(ecu,16);

        signalSPL = decodeSoundParameterValue(signalSPL);
        noiseSPL = decodeSoundParameterValue(noiseSPL);
        extraSPL = decodeSoundParameterValue(extraSPL);

        haEnvironmentData.soundParameters.add(signalSPL);
        haEnvironmentData.soundParameters.add(noiseSPL);
        haEnvironmentData.soundParameters.add(extraSPL);
        haEnvironmentData.environmentClassificationUnit = environmentClassification;

        return haEnvironmentData;
    }

    private static final String[] VOLUME_LEVELS = {"F801", "F901", "FA01", "FB01", "FC01", "FD01", "FE01", "FF01", "0001", "0101", "0201", "0301", "0401"};
    /**
     * volume is an index from 0 to 12 into the thirteen-entry table, and each entry becomes two
     * bytes. Any other index throws ArrayIndexOutOfBoundsException.
     */
    public BluetoothGattCharacteristic changeVolumeCommand(BluetoothGattCharacteristic characteristic, int volume){
        String vol = VOLUME_LEVELS[volume];
        byte[] value = hexStringToByteArray(vol);
        characteristic.setValue(value);
        return characteristic;
    }

    private static final String[] PROGRAMS = {"00", "01", "02", "03"};
    /**
     * program must be 0 to 3 and is written as a single byte equal to the index.
     */
    public BluetoothGattCharacteristic changeProgramCommand(BluetoothGattCharacteristic characteristic, int program){
        String prog = PROGRAMS[program];
        byte[] value = hexStringToByteArray(prog);
        characteristic.setValue(value);
        return characteristic;
    }

    /**
     * Uses the two-byte layout that readMainVolume decodes: volumeLevel truncated to its low byte,
     * then 0 for muted or 1 for unmuted.
     */
    public BluetoothGattCharacteristic writeMuteCommand(BluetoothGattCharacteristic characteristic, int volumeLevel, boolean isMuted){
        byte[] value = new byte[2];

        value[0] = (byte) volumeLevel;
        value[1] = (byte) ((isMuted) ? 0 : 1);

        characteristic.setValue(value);
        return characteristic;
    }

    /**
     * Writes program then volume as two raw bytes, with no range check.
     */
    public BluetoothGattCharacteristic writeDefaultSettings(BluetoothGattCharacteristic characteristic, byte program, byte volume){
        byte[] value = new byte[2];
        value[0] = program;
        value[1] = volume;
        characteristic.setValue(value);
        return characteristic;
    }

    private String getHexValue(BluetoothGattCharacteristic characteristic) {
        byte[] b = characteristic.getValue();
        final StringBuilder stringBuilder = new StringBuilder();

        for (byte byteChar : b) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append("-");
            }
            // A Byte argument is formatted as unsigned, so a byte of -1 prints as "FF" with no
            // sign, and each token stays two hex digits.
            stringBuilder.append(String.format("%02X", byteChar));
        }

        return stringBuilder.toString();
    }

    /**
     * Expects an even-length string of hex digits, so "0A3C" becomes the bytes 10 and 60.
     */
    private byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }


    private double decodeSoundParameterValue(double value){
        // Multiplies by 48.165 / 256, so a raw 384 gives 384 × 48.165 / 256 = 72.2475.
        return 48.165 * value * Math.pow(2, -8);
    }
}
