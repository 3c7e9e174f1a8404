/*
 * Bound service that gives UI clients one place to issue hearing-aid commands and receive their
 * results. On creation it binds to HAClientService and keeps the instance from that binder. Every
 * public command method forwards to that client and does nothing while it is null, either before
 * the connection completes or after it drops. While a client is bound, the service is subscribed
 * on the EventBus and relays a fixed subset of the client's events, re-wrapped as its own Event
 * type, so listeners only need to know this service.
 */
package gr.welrelin.evotion.hearingAids;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

import gr.welrelin.evotion.entity.HADevice;
import gr.welrelin.evotion.entity.MessageEvent;
import gr.welrelin.evotion.util.Log;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HAControlService extends Service {
    /**
     * Returned from onBind, so in-process callers reach this instance through getService.
     */
    private IBinder mBinder = new LocalBinder();
    /**
     * Null until onServiceConnected runs and null again after onServiceDisconnected, so the
     * command methods check it first.
     */
    private HAClientService hearingAidClient;

    public HAControlService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Intent i = new Intent(this, HAClientService.class);
        bindService(i, hearingAidClientConnection, Context.BIND_AUTO_CREATE);
    }

    private final ServiceConnection hearingAidClientConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("Lifecycle", "HAControlService onServiceConnected");
            HAClientService.LocalBinder binder = (HAClientService.LocalBinder) service;
            hearingAidClient = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("Lifecycle", "HAControlService onServiceDisconnected");
            hearingAidClient = null;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("Lifecycle", "HAControlService onBind");
        // Subscribing here and unsubscribing in onUnbind ties event relaying to having a bound
        // client.
        EventBus.getDefault().register(this);
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("Lifecycle", "HAControlService onUnbind");
        // Releases the HAClientService binding made in onCreate together with the event
        // subscription.
        unbindService(hearingAidClientConnection);
        EventBus.getDefault().unregister(this);
        return super.onUnbind(intent);
    }

    /**
     * Runs on the main thread, whatever thread posted the client's event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(HAClientService.Event e){
        MessageEvent.Action action = e.action;
        // Any action not in this list is dropped rather than relayed.
        List<MessageEvent.Action> filterActions = Arrays.asList(
                MessageEvent.Action.DEVICE_CONNECTED,
                MessageEvent.Action.DEVICE_DISCONNECTED,
                MessageEvent.Action.DEVICE_CONNECTING,
                MessageEvent.Action.DATA_READ,
                MessageEvent.Action.DATA_WRITE,
                MessageEvent.Action.LOCATION_PERMISSION_REQUIRED,
                MessageEvent.Action.BLUETOOTH_IS_DISABLED,
                MessageEvent.Action.DATA_CHANGED);

        if(filterActions.contains(action)){
            // Copies action, label, payload and device unchanged into this service's Event, then
            // calls send on it.
            Event event = convert(e);
            event.send();
        }
    }

    private Event convert(HAClientService.Event e){
        return new Event(e.action, e.label, e.payload, e.device);
    }

    /**
     * Like the methods below, a call made before the client binding is in place is silently lost,
     * with no queuing or error.
     */
    public void connect(){
        if(hearingAidClient != null){
            hearingAidClient.createConnections();
        }
    }

    public void getHIID(HADevice.Label label){
        if(hearingAidClient != null){
            hearingAidClient.getHIID(label);
        }
    }

    public void getMainVolume(HADevice.Label label){
        if(hearingAidClient != null){
            hearingAidClient.getMainVolume(label);
        }
    }

    public void muteVolume(HADevice.Label label, int mainVolume, boolean mute){
        if(hearingAidClient != null){
            hearingAidClient.muteVolume(label, mainVolume, mute);
        }
    }

    public void changeVolume(HADevice.Label label, int vol){
        if(hearingAidClient != null){
            hearingAidClient.changeVolume(label, vol);
        }
    }

    public void changeProgram(HADevice.Label label, int program){
        if(hearingAidClient != null){
            hearingAidClient.changeProgram(label, program);
        }
    }

    public void getVolumeRanges(HADevice.Label label){
        if(hearingAidClient != null){
            hearingAidClient.getVolumeRanges(label);
        }
    }

    /**
     * Applies program and volume through the client without a device label, unlike the other
     * commands.
     */
    public void changeDeaultSettings(byte program, byte volume){
        if(hearingAidClient != null){
            hearingAidClient.changeDefaultSettings(program, volume);
        }
    }

    public void getActiveProgramID(HADevice.Label label){
        if(hearingAidClient != null){
            hearingAidClient.getActiveProgram(label);
        }
    }

    public class LocalBinder extends Binder {
        public HAControlService getService() {
            return HAControlService.this;
        }
    }

    /**
     * Event subtype carrying the HADevice the action concerns; device stays null with the
     * single-argument constructor.
     */
    public static class Event extends MessageEvent {

        public HADevice device = null;

        public Event(Action action) {
            super(action);
        }

        public Event(Action action, Label label, Object payload, HADevice d) {
            super(action, label, payload);
            this.device = d;
        }

        public Event(Action action, HADevice dev) {
            this(action);
            this.device = dev;
        }
    }
}
