/*
 * Screen that binds HAControlService through the inherited hearingAidControlConnection and, while
 * started, listens on EventBus for hearing aid client events. Environment readings are tagged with
 * the reporting device's ID, stored, and passed to NoiseMonitoring. Main volume writes and volume
 * change notifications both become stored HAUserChange records. Registration happens in onStart
 * and removal in onStop, so events arriving while the screen is stopped are not handled here, and
 * unbinding is left to BaseActivity.onDestroy.
 */
package gr.welrelin.evotion.app.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Button;

import gr.welrelin.evotion.R;
import gr.welrelin.evotion.entity.HAEnvironmentData;
import gr.welrelin.evotion.entity.HAMainVolume;
import gr.welrelin.evotion.entity.HAUserChange;
import gr.welrelin.evotion.entity.MessageEvent;
import gr.welrelin.evotion.hearingAids.HAClientService;
import gr.welrelin.evotion.hearingAids.HAControlService;
import gr.welrelin.evotion.hearingAids.NoiseMonitoring;
import gr.welrelin.evotion.util.Storage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity for audiometry usage.
 *
 * Binds the service which controls the hearing aids and, through the BUS, collects environment data
 * and main volume changes of the connected hearing aids, storing them to the database.
 */
public final class AudiometryMainActivity extends BaseActivity {


    @NonNull private static final String TAG = AudiometryMainActivity.class.getSimpleName();

    @NonNull private Handler mHandler = new Handler();

    /** Initialize activity */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // super.onCreate runs BaseActivity's theme step before this layout is inflated.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audiometry_main);
        mTtsButton = findViewById(R.id.panic_button);
        // Adjust volume keys to media
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Bind service which controls Hearing Aids
        Intent hearingAidControlServiceIntent = new Intent(this, HAControlService.class);
        // BIND_AUTO_CREATE starts the service if needed. Once it connects, the base connection
        // stores it in hearingAidControl and calls connect().
        bindService(hearingAidControlServiceIntent, hearingAidControlConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // BUS: Register to receive data
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // BUS: Unregister
        EventBus.getDefault().unregister(this);
    }

    /** Receives messages from other classes through BUS. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(HAClientService.Event ev){
        // Events are filtered by action and then by label, and the payload is cast according to
        // the label, so each label must arrive with its matching payload type or the cast throws
        // ClassCastException.
        switch (ev.action){
            case DATA_READ:
                if(ev.label.equals(MessageEvent.Label.HA_ENVIRONMENT_DATA)){
                    HAEnvironmentData data = (HAEnvironmentData) ev.payload;
                    data.collected();

                    Log.i(TAG, "HA_ENVIRONMENT_DATA of " + ev.device.label.toString());
                    // In case of manual change of hearing aid reconfigure HA id
                    data.setHearing_AID_ID(ev.device.ID);
                    for (double param : data.soundParameters) Log.i(TAG, " " + param);
                    Log.i(TAG, " " + data.environmentClassificationUnit);
                    // The reading is stored with the event's device ID already applied, then the
                    // same object is handed to noise monitoring.
                    Storage.getInstance().insert(data);

                    // Measure & report high noise levels in near sound environment
                    NoiseMonitoring.monitorNoise(data);
                }
                break;

            case DATA_WRITE:
                // A volume write and a volume change reported by the aid are recorded in exactly
                // the same way.
                if(ev.label.equals(MessageEvent.Label.HA_MAIN_VOLUME)) {
                    recordVolumeChange(ev);
                } else if(ev.label.equals(MessageEvent.Label.HA_ACTIVE_PROGRAM_ID)) {

                }
                break;

            case DATA_CHANGED:
                if(ev.label.equals(MessageEvent.Label.HA_MAIN_VOLUME)) {
                    recordVolumeChange(ev);
                } else if(ev.label.equals(MessageEvent.Label.HA_ACTIVE_PROGRAM_ID)) {

                }
                break;
        }
    }

    /** Collect volume change */
    private void recordVolumeChange(HAClientService.Event ev) {
        // The cast relies on the caller having checked the HA_MAIN_VOLUME label. The change record
        // combines the volume data with the ID of the device that sent the event.
        HAMainVolume data = (HAMainVolume) ev.payload;
        HAUserChange userInput = new HAUserChange();
        userInput.volumeChanged(data, ev.device.ID);
        userInput.collected();
        Log.i(TAG, "Collect volume change " + data.volumeLevel + " " + data.muted);
        Storage.getInstance().insert(userInput);
    }

}
