package gr.welrelin.evotion.hearingAids;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import gr.welrelin.evotion.app.Callback;
import gr.welrelin.evotion.app.Config;
import gr.welrelin.evotion.app.EnvironmentalDataEpisodeCollectorService;
import gr.welrelin.evotion.app.enumeration.Message;
import gr.welrelin.evotion.entity.CurrentLocation;
import gr.welrelin.evotion.entity.MessageEvent;
import gr.welrelin.evotion.entity.SettingsData;
import gr.welrelin.evotion.entity.TTSNIHLEpisode;
import gr.welrelin.evotion.util.Log;
import gr.welrelin.evotion.util.Storage;
import gr.welrelin.evotion.util.Uploader;
import gr.welrelin.evotion.util.Util;
import gr.welrelin.evotion.watch.WatchClientService;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TTSNIHLEpisodeRecorderService extends Service {

    private String episodeType = null;

    private boolean recording;
    private TTSNIHLEpisode episode;

    //Hearing Aid Client
    private HAClientService hearingAidClient;
    private Intent hearingAidClientIntent;
    private Intent environmentalDataEpisodeCollectorIntent;
    private Intent watchClientIntent;

    //Bind
    private IBinder mBinder = new LocalBinder();

    //Auto-stop params.
    private Handler autoStopRecordingHandler;
    private Runnable  autoStopRecordingRunnable;



    @Override
    public void onCreate() {
        super.onCreate();

        Log.d("Lifecycle", "TTSNIHLEpisodeRecorderService onCreate");

        //Setup recording
        recording = false;
        episode = null;

        //Recording intents
        environmentalDataEpisodeCollectorIntent = new Intent(this, EnvironmentalDataEpisodeCollectorService.class);
        hearingAidClientIntent = new Intent(this, HAClientService.class);
        watchClientIntent = new Intent(this, WatchClientService.class);

        // Start the watch client
        if (!Util.isMyServiceRunning(WatchClientService.class, this)) {
            startService(watchClientIntent);
        }

        //Setup the auto-stop
        autoStopRecordingHandler = new Handler();
        autoStopRecordingRunnable = () -> {
            stopRecording();
            Event event = new Event(MessageEvent.Action.RECORDING_STOPPED);
            event.send();
        };
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.d("Lifecycle", "TTSNIHLEpisodeRecorderService onBind");
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("Lifecycle", "TTSNIHLEpisodeRecorderService onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("Lifecycle", "TTSNIHLEpisodeRecorderService onDestroy");

        stopRecording();

        EventBus.getDefault().unregister(this);

    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {

        episodeType = intent.getExtras().get("type").toString();

        startRecording(episodeType);

        Log.d("Lifecycle", "TTSNIHLEpisodeRecorderService onStartCommand - " + episodeType);

        return START_REDELIVER_INTENT;
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean startRecording(String type) {
        if (!recording) {

            Log.i("Start recording");
            recording = true;

            // Setup episode
            episode = new TTSNIHLEpisode(type);
            episode.started();

            // Send notification started recording
            Event event = new Event(MessageEvent.Action.RECORDING_STARTED);
            event.send();

            // Subscribe to events
            EventBus.getDefault().register(this);

            // Start services
            startService(environmentalDataEpisodeCollectorIntent);
            bindService(hearingAidClientIntent, hearingAidClientConnection, BIND_AUTO_CREATE);

            //Start the auto-stop params.
            scheduleAutoStopRecording();

            return true;
        }

        return false;
    }

    public boolean stopRecording() {

        Log.i("Test recording " + recording);

        if (recording) {


            Log.i("Stop recording");

            // Remove the auto-stop params from the handler
            cancelAutoStopRecording();

            // Update recording variables
            episode.finished();
            episode.recorded();

            // Upload episode
            if (Util.connectedToInternet()) {
                uploadTTSNIHLEpisode();
            } else {
                storeTTSNIHLEpisode();
            }

            // Reset recording variables
            episode = null;

            // Send notification stopped recording
            Event event = new Event(MessageEvent.Action.RECORDING_STOPPED);
            event.send();

            // Stop the recording
            recording = false;

            // Stop services
            stopService(environmentalDataEpisodeCollectorIntent);
            //Stop any watch client service is running
            stopService(watchClientIntent);
            unbindService(hearingAidClientConnection);

            stopSelf();

            return true;
        }
        return false;
    }

    private void scheduleAutoStopRecording() {

        // Default duration in milliseconds, overridden by the stored settings
        int delay = Config.HearingAid.TTS_NIHL_EPISODE_RECORDING_STOPS_AFTER_MILLIS;

        List<SettingsData> settingsDataRows = Storage.getInstance().load(SettingsData.class);
        if (!settingsDataRows.isEmpty()) {
            delay = settingsDataRows.get(0).eventDuration;
        }

        autoStopRecordingHandler.postDelayed(autoStopRecordingRunnable, delay);
    }

    private void cancelAutoStopRecording() {
        autoStopRecordingHandler.removeCallbacks(autoStopRecordingRunnable);
    }

    private void uploadTTSNIHLEpisode() {
        if (episode != null) {
            List<TTSNIHLEpisode> episodes = new LinkedList<>();
            episodes.add(episode);

            Uploader.getInstance().upload(episodes, new Callback() {
                @Override
                public void onSuccess(Object object) {
                    // Uploader has already marked the episode and its HA environment data as uploaded
                    Log.i("TTSNIHL", "upload succeeded");
                }

                @Override
                public void onFailure(Message message) {
                    Storage.getInstance().insert(episodes.get(0));
                    Log.e("TTSNIHL", "upload failed");
                }
            });
        }
    }

    private void storeTTSNIHLEpisode() {
        if (episode != null) {
            Storage.getInstance().insert(episode);
        }
    }

    // CONNECTIONS

    /*
        Hearing Aids
     */
    private final ServiceConnection hearingAidClientConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            Log.e("Lifecycle", "HADataCollectorService onServiceConnected");
            hearingAidClient = ((HAClientService.LocalBinder) service).getService();
            hearingAidClient.createConnections();

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

            Log.e("Lifecycle", "HADat aCollectorService onServiceDisconnected");
            hearingAidClient = null;
        }

    };

    public class LocalBinder extends Binder {
        public TTSNIHLEpisodeRecorderService getService() {
            return TTSNIHLEpisodeRecorderService.this;
        }
    }

    /*
        EventBus communications
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(HAClientService.Event event) {
        // On hearing aid connected to the phone
        if (recording && event.action.equals(MessageEvent.Action.DEVICE_CONNECTED)) {
            hearingAidClient.getSoundEnvironmentParameters(event.device.label);
            hearingAidClient.watchSoundEnvironmentParameters(event.device.label, true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(EnvironmentalDataEpisodeCollectorService.Event event) {
        if (recording
                && (event.action.equals(MessageEvent.Action.DATA_READ)
                || event.action.equals(MessageEvent.Action.DATA_TRACKED))
                && event.label.equals(MessageEvent.Label.LOCATION)) {
            CurrentLocation currentLocation = (CurrentLocation) event.payload;
            episode.environmentalData.Routes.add(currentLocation);
            episode.environmentalData.currentLocation = currentLocation;
        }
    }

public static class Event extends MessageEvent {
    public Event(Action action) {
        super(action);
    }
}

}
