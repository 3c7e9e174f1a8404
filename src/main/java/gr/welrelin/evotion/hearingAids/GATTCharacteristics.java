package gr.welrelin.evotion.hearingAids;

import java.util.UUID;

/**
 * The GATT characteristics of the hearing aids' HI service, and the standard client characteristic
 * configuration descriptor that turns their notifications on.
 */
public final class GATTCharacteristics {

    public enum Label {
        EAR("e0b10101-5c1d-4b7e-9f3a-2a6d0c8e7b10"),
        HI_ID("e0b10102-5c1d-4b7e-9f3a-2a6d0c8e7b10"),
        MAIN_VOLUME("e0b10103-5c1d-4b7e-9f3a-2a6d0c8e7b10"),
        VOLUME_RANGES("e0b10104-5c1d-4b7e-9f3a-2a6d0c8e7b10"),
        ACTIVE_PROGRAM_ID("e0b10105-5c1d-4b7e-9f3a-2a6d0c8e7b10"),
        SOUND_ENVIRONMENT_PARAMETERS("e0b10106-5c1d-4b7e-9f3a-2a6d0c8e7b10"),
        DEFAULT_SETTINGS("e0b10107-5c1d-4b7e-9f3a-2a6d0c8e7b10"),
        NOTIFICATION_DESCRIPTOR("00002902-0000-1000-8000-00805f9b34fb");

        private final String uuid;

        Label(String uuid) {
            this.uuid = uuid;
        }
    }

    private GATTCharacteristics() {
    }

    public static UUID getCharacteristicUUID(Label label) {
        return UUID.fromString(label.uuid);
    }
}
