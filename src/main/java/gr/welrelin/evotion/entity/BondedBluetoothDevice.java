/*
 * Pairs a role label with a Bluetooth address and classifies the device by its label. The label is
 * also the primary key that BondedBluetoothDeviceDao stores.
 */
package gr.welrelin.evotion.entity;

/**
 * Bonded Bluetooth device
 */
public class BondedBluetoothDevice {

    public static final String LEFT_HA = "LEFT_HA";
    public static final String RIGHT_HA = "RIGHT_HA";
    public static final String WEAR = "WEAR";

    /* Label either RIGHT_HA, LEFT_HA or WEAR */
    public String label;
    /* Bluetooth device address */
    public String address;

    public BondedBluetoothDevice(String label, String address) {
        this.label = label;
        this.address = address;
    }

    /**
     * Leaves label and address null until they are set or read back by the DAO.
     */
    public BondedBluetoothDevice() {
    }

    /**
     * label must be non-null here, since equals is called on it; a null label throws
     * NullPointerException.
     */
    public boolean isHearingAid() {
        return label.equals(LEFT_HA) || label.equals(RIGHT_HA);
    }

    public boolean isWatch() {
        return label.equals(WEAR);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
