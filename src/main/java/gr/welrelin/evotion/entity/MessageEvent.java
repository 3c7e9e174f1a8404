package gr.welrelin.evotion.entity;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the events that the services post on the EventBus: what happened (action), what it is
 * about (label) and its data (payload).
 */
public class MessageEvent {

    public enum Action {
        DEVICE_CONNECTED,
        DEVICE_CONNECTING,
        DEVICE_DISCONNECTED,
        DEVICE_NOT_FOUND,
        DATA_READ,
        DATA_WRITE,
        DATA_CHANGED,
        DATA_TRACKED,
        HEART_RATE_MEASURE,
        LOCATION_PERMISSION_REQUIRED,
        BLUETOOTH_IS_DISABLED,
        RECORDING_STARTED,
        RECORDING_STOPPED
    }

    public enum Label {
        HA_DEVICE_ID,
        HA_MAIN_VOLUME,
        HA_ACTIVE_PROGRAM_ID,
        HA_ENVIRONMENT_DATA,
        HEART_RATE,
        LOCATION
    }

    public Action action;
    public Label label;
    public Object payload;

    public MessageEvent(Action action) {
        this.action = action;
    }

    public MessageEvent(Action action, Label label, Object payload) {
        this.action = action;
        this.label = label;
        this.payload = payload;
    }

    public void send() {
        EventBus.getDefault().post(this);
    }
}
