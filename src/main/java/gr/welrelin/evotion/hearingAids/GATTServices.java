package gr.welrelin.evotion.hearingAids;

import java.util.UUID;

/**
 * The GATT services of the hearing aids: MAIN is the one they advertise, HI holds their characteristics.
 */
public final class GATTServices {

    public enum Label {
        HI("e0b10001-5c1d-4b7e-9f3a-2a6d0c8e7b10"),
        MAIN("e0b10002-5c1d-4b7e-9f3a-2a6d0c8e7b10");

        private final String uuid;

        Label(String uuid) {
            this.uuid = uuid;
        }
    }

    public static final class Service {
        public final Label label;
        public final String uuid;

        private Service(Label label) {
            this.label = label;
            this.uuid = label.uuid;
        }
    }

    private GATTServices() {
    }

    public static Service getService(Label label) {
        return new Service(label);
    }

    public static UUID getServiceUUID(Label label) {
        return UUID.fromString(label.uuid);
    }
}
