/*
 * Drives a hearing-aid control screen. Two seek bars set the left and right volume, toggles mute
 * each side or both, a radio group picks one of four programs, and a lock makes both bars move
 * together. User actions go to the bound HAControlService through hearingAidControl.
 * HAControlService.Event messages arrive on the main thread through EventBus and update the
 * widgets. mConnectedDevices records which sides have reported DEVICE_CONNECTED and decides which
 * sides get program and mute-all commands, while mPrevVolLeft and mPrevVolRight hold the last
 * unmuted bar positions for unmuting and locked moves.
 */
package gr.welrelin.evotion.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import gr.welrelin.evotion.R;
import gr.welrelin.evotion.entity.HADevice;
import gr.welrelin.evotion.entity.HAMainVolume;
import gr.welrelin.evotion.entity.MessageEvent;
import gr.welrelin.evotion.font.ThemeApplyUtil;
import gr.welrelin.evotion.hearingAids.HAControlService;
import gr.welrelin.evotion.hearingAids.TTSNIHLEpisodeRecorderService;
import gr.welrelin.evotion.util.BluetoothUtil;
import gr.welrelin.evotion.util.Elvis;
import gr.welrelin.evotion.util.Log;
import gr.welrelin.evotion.util.PrefUtils;
import gr.welrelin.evotion.util.Util;
import gr.welrelin.evotion.watch.WatchClientService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ControlsActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {

    /**
     * Step passed to incrementProgressBy for each bar.
     */
    private static final int volumeBarIncrementProgress = 1;
    /**
     * Highest bar position; with position 0 this gives 13 positions, one for each volumeRanges
     * entry.
     */
    private static final int volumeBarMax = 12;
    /**
     * Maps a bar position to a device volume level and back by index: position 0 is -8, position 8
     * is 0, position 12 is 4.
     */
    private static final Integer[] volumeRanges = {-8,-7,-6,-5,-4,-3,-2,-1,0,1,2,3,4};
    /**
     * Sides that have connected, each held at most once; a size of 0, 1 or 2 decides how program
     * and mute-all commands are sent.
     */
    private final List<HADevice.Label> mConnectedDevices = new ArrayList<>();
    private RadioGroup mProgramGroup;
    private TextView mTextProgram;
    private SeekBar mSeekLeft, mSeekRight;
    private ToggleButton mCheckLock, mCheckMuteAll, mMuteLeft, mMuteRight;
    /**
     * Bar positions (indexes into volumeRanges, not volume levels) to return to on unmute, kept
     * within 0..volumeBarMax by the locked branch of onProgressChanged.
     */
    private int mPrevVolLeft = 0, mPrevVolRight = 0;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the saved theme before setContentView so the inflated views take it.
        ThemeApplyUtil.applyPreviouslySelectedTheme(this);
        setContentView(R.layout.activity_controls);
        setupToolbar("Controls");

        // mTextLeftHa, mTextRightHa, mTtsButton and mTextWatch are inherited fields filled from
        // this layout.
        mTextLeftHa = findViewById(R.id.text_left_ha);
        mTextRightHa = findViewById(R.id.text_right_ha);
        mTextProgram = findViewById(R.id.ha_program_label);
        mTtsButton = findViewById(R.id.panic_button);
        mSeekLeft = findViewById(R.id.seek_left_ha);
        mSeekRight = findViewById(R.id.seek_right_ha);
        mCheckLock = findViewById(R.id.check_lock);
        mCheckMuteAll = findViewById(R.id.check_mute);
        mProgramGroup = findViewById(R.id.program_radio_group);
        mMuteLeft = findViewById(R.id.left_speaker);
        mMuteRight = findViewById(R.id.right_speaker);
        mMuteLeft.setOnCheckedChangeListener(mToggleListener);
        mMuteRight.setOnCheckedChangeListener(mToggleListener);
        mTextWatch = findViewById(R.id.text_smartwatch);

        mCheckMuteAll.setOnCheckedChangeListener(mMuteAllListener);
        // Maps each radio id to program index 0..3, sends it to the connected sides and shows the
        // selection. The listener also fires when an event handler checks a button, so a program
        // reported by a device is sent back to every connected side.
        mProgramGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch(checkedId) {
                case R.id.p1:
                    changeProgram(0);
                    mTextProgram.setText(getString(R.string.p1_selected));
                    break;
                case R.id.p2:
                    changeProgram(1);
                    mTextProgram.setText(getString(R.string.p2_selected));
                    break;
                case R.id.p3:
                    changeProgram(2);
                    mTextProgram.setText(getString(R.string.p3_selected));
                    break;
                case R.id.p4:
                    changeProgram(3);
                    mTextProgram.setText(getString(R.string.p4_selected));
                    break;
                default:
                    break;
            }
        });

        // Both bars share this activity as their listener, so onProgressChanged tells them apart
        // by view id.
        setUpVolumeBar(mSeekLeft);
        setUpVolumeBar(mSeekRight);
        // Binding is asynchronous, so hearingAidControl may still be unset during the first
        // onStart.
        bindService(new Intent(this, HAControlService.class), hearingAidControlConnection, Context.BIND_AUTO_CREATE);
        bindService(new Intent(getApplicationContext(), WatchClientService.class), mWatchServiceConnection, Context.BIND_AUTO_CREATE);

        // If the recorder service is already running, the panic button starts as a stop button and
        // the preference records that a recording is active.
        if(Util.isMyServiceRunning(TTSNIHLEpisodeRecorderService.class, getApplicationContext())) {
            mTtsButton.setText(getString(R.string.device_episode_stop_rec));
            PrefUtils.putPanicButtonIsRecording(getApplicationContext(), true);
        }

        // Restores the mute-all state saved in onDestroy; turning it on fires mMuteAllListener,
        // which also checks both side toggles.
        mCheckMuteAll.setChecked(PrefUtils.getIsMuteAll(getApplicationContext()));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop, so the widgets update only while
        // the screen is visible.
        EventBus.getDefault().register(this);
        // Reconnects when the service was bound earlier, as on returning to this screen.
        Elvis.of(hearingAidControl).ifPresent(HAControlService::connect);
        prepareConnections();
    }

    /**
     * Sends a program index to every connected side: both when two are listed, the single listed
     * side otherwise, and nothing when none are.
     */
    private void changeProgram(int program) {
        if(mConnectedDevices.size() == 2) {
            HADevice.Label left = mConnectedDevices.get(0);
            HADevice.Label right = mConnectedDevices.get(1);
            Elvis.of(hearingAidControl).ifPresent(ha-> ha.changeProgram(left, program));
            Elvis.of(hearingAidControl).ifPresent(ha-> ha.changeProgram(right, program));
        } else if(mConnectedDevices.size() == 1) {
            switch (mConnectedDevices.get(0)) {
                case LEFT:
                    Elvis.of(hearingAidControl).ifPresent(ha -> ha.changeProgram(HADevice.Label.LEFT, program));
                    break;
                case RIGHT:
                    Elvis.of(hearingAidControl).ifPresent(ha -> ha.changeProgram(HADevice.Label.RIGHT, program));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves mute-all so the next onCreate restores it.
        PrefUtils.putIsMuteAll(getApplicationContext(), mCheckMuteAll.isChecked());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.evotion_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        // Only the refresh item is handled here; other items go to the parent, whose result is
        // returned.
        switch (item.getItemId()) {
            case R.id.refresh_connections:
                refreshAll();
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    /**
     * Runs on the main thread, so it may touch the widgets directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(HAControlService.Event event) {
        Log.i("BLE", "onMessageEvent: " + event.action.toString());

        switch (event.action) {
            // On connection, asks the service for that side's volume, device id, volume ranges and
            // active program. It then turns the side's label green with the connected icon and
            // adds the side to mConnectedDevices.
            case DEVICE_CONNECTED:
                mTtsButton.setEnabled(true);
                if(hearingAidControl != null) {
                    hearingAidControl.getMainVolume(event.device.label);
                    hearingAidControl.getHIID(event.device.label);
                    hearingAidControl.getVolumeRanges(event.device.label);
                    hearingAidControl.getActiveProgramID(event.device.label);
                    if (event.device.label.equals(HADevice.Label.LEFT)) {
                        Elvis.of(mTextLeftHa).ifPresent(tv -> tv.setTextColor(Color.GREEN));
                        Elvis.of(mTextLeftHa).ifPresent(tv -> tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hearing_icon_connected, 0, 0, 0));
                        addConnectedDevice(HADevice.Label.LEFT);
                    }
                    if (event.device.label.equals(HADevice.Label.RIGHT)) {
                        Elvis.of(mTextRightHa).ifPresent(tv -> tv.setTextColor(Color.GREEN));
                        Elvis.of(mTextRightHa).ifPresent(tv -> tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hearing_icon_connected, 0, 0, 0));
                        addConnectedDevice(HADevice.Label.RIGHT);
                    }
                }
                break;
            // Greys the side's label, removes it from mConnectedDevices and disables the panic
            // button once no side remains.
            case DEVICE_DISCONNECTED:
                if (event.device.label.equals(HADevice.Label.LEFT)) {
                    Elvis.of(mTextLeftHa).ifPresent(tv -> tv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.greyLighter)));
                    Elvis.of(mTextLeftHa).ifPresent(tv -> tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hearing_icon, 0, 0, 0));
                    mConnectedDevices.remove(HADevice.Label.LEFT);
                }
                if (event.device.label.equals(HADevice.Label.RIGHT)) {
                    Elvis.of(mTextRightHa).ifPresent(tv -> tv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.greyLighter)));
                    Elvis.of(mTextRightHa).ifPresent(tv -> tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hearing_icon, 0, 0, 0));
                    mConnectedDevices.remove(HADevice.Label.RIGHT);
                }
                if(mConnectedDevices.isEmpty()) mTtsButton.setEnabled(false);
                break;
            // Turns Bluetooth on and retries the connection.
            case BLUETOOTH_IS_DISABLED:
                BluetoothUtil.enableBluetooth();
                if(hearingAidControl != null) hearingAidControl.connect();
                break;
            // DEVICE_CONNECTING shares the DATA_READ handling.
            case DEVICE_CONNECTING:
            case DATA_READ:
                if (event.device.label.equals(HADevice.Label.LEFT)) {
                    if (event.label.equals(MessageEvent.Label.HA_MAIN_VOLUME)) {
                        HAMainVolume haMainVolume = (HAMainVolume) event.payload;
                        Log.d("BLE Main", event.device.label + " " + haMainVolume.volumeLevel + " " + haMainVolume.muted);
                        // Turns the reported level back into a bar position, so level -2 gives
                        // position 6; indexOf returns -1 for a level outside volumeRanges, which
                        // the bar shows as 0.
                        int haVolumeLevel = Arrays.asList(volumeRanges).indexOf(haMainVolume.volumeLevel);
                        mSeekLeft.setProgress(haVolumeLevel);
                        // The bar's position is stored as the restore point for unmuting and for
                        // locked moves.
                        mPrevVolLeft = mSeekLeft.getProgress();
                        mMuteLeft.setChecked(haMainVolume.muted);

                    } else if (event.label.equals(MessageEvent.Label.HA_DEVICE_ID)) {
                        String HIID = (String) event.payload;
                        Log.d("BLE Main", event.device.label + " " + HIID);

                    } else if(event.label.equals(MessageEvent.Label.HA_ACTIVE_PROGRAM_ID)) {
                        // The reported id is used directly as the child index in mProgramGroup, so
                        // id 0 checks the first button; checking it runs the group listener.
                        int activeProgramId = (int) event.payload;
                        ((RadioButton) mProgramGroup.getChildAt(activeProgramId)).setChecked(true);
                        Log.d("BLE Main", "ActiveProgram Id " + event.device.label + " " + activeProgramId);
                    }
                }
                if (event.device.label.equals(HADevice.Label.RIGHT)) {
                    if (event.label.equals(MessageEvent.Label.HA_MAIN_VOLUME)) {
                        HAMainVolume haMainVolume = (HAMainVolume) event.payload;
                        Log.d("BLE Main", event.device.label + " " + haMainVolume.volumeLevel + " " + haMainVolume.muted);
                        int haVolumeLevel = Arrays.asList(volumeRanges).indexOf(haMainVolume.volumeLevel);
                        mSeekRight.setProgress(haVolumeLevel);
                        mPrevVolRight = mSeekRight.getProgress();
                        mMuteRight.setChecked(haMainVolume.muted);

                    } else if (event.label.equals(MessageEvent.Label.HA_DEVICE_ID)) {
                        String HIID = (String) event.payload;
                        Log.d("BLE Main", event.device.label + " " + HIID);

                    } else if(event.label.equals(MessageEvent.Label.HA_ACTIVE_PROGRAM_ID)) {
                        int activeProgramId = (int) event.payload;
                        ((RadioButton) mProgramGroup.getChildAt(activeProgramId)).setChecked(true);
                        Log.d("BLE Main", "ActiveProgram Id " + event.device.label + " " + activeProgramId);
                    }
                }
                break;
            // Does the same updates as DATA_READ, except that it leaves mPrevVolLeft and
            // mPrevVolRight unchanged and ignores the device id.
            case DATA_CHANGED:
                if (event.device.label.equals(HADevice.Label.LEFT)) {
                    if (event.label.equals(MessageEvent.Label.HA_MAIN_VOLUME)) {
                        HAMainVolume haMainVolume = (HAMainVolume) event.payload;
                        int haVolumeLevel = Arrays.asList(volumeRanges).indexOf(haMainVolume.volumeLevel);
                        mSeekLeft.setProgress(haVolumeLevel);
                        mMuteLeft.setChecked(haMainVolume.muted);
                    } else if(event.label.equals(MessageEvent.Label.HA_ACTIVE_PROGRAM_ID)) {
                        int activeProgramId = (int) event.payload;
                        ((RadioButton) mProgramGroup.getChildAt(activeProgramId)).setChecked(true);
                        Log.d("BLE Main", "ActiveProgram Id " + event.device.label + " " + activeProgramId);
                    }
                }
                if (event.device.label.equals(HADevice.Label.RIGHT)) {
                    if (event.label.equals(MessageEvent.Label.HA_MAIN_VOLUME)) {
                        HAMainVolume haMainVolume = (HAMainVolume) event.payload;
                        int haVolumeLevel = Arrays.asList(volumeRanges).indexOf(haMainVolume.volumeLevel);
                        mSeekRight.setProgress(haVolumeLevel);
                        mMuteRight.setChecked(haMainVolume.muted);
                    } else if(event.label.equals(MessageEvent.Label.HA_ACTIVE_PROGRAM_ID)) {
                        int activeProgramId = (int) event.payload;
                        Log.d("BLE Main", "ActiveProgram Id " + event.device.label + " " + activeProgramId);
                        ((RadioButton) mProgramGroup.getChildAt(activeProgramId)).setChecked(true);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Keeps each side once, so a repeated DEVICE_CONNECTED for a side only logs.
     */
    private void addConnectedDevice(HADevice.Label label) {
        if (!mConnectedDevices.contains(label)) {
            mConnectedDevices.add(label);
        } else {
            Log.i("Main", label + " Device already connected");
        }
    }

    private final CompoundButton.OnCheckedChangeListener mMuteAllListener = (buttonView, isChecked) -> {
        // Both levels are read before the side toggles change, because checking a side toggle
        // moves its bar to 0 through mToggleListener; unmuting takes the levels from before the
        // mute, as the side toggles do. Changing the toggles also makes mToggleListener send its
        // own muteVolume for each side that flips, and this listener then sends muteVolume again
        // for each connected side.
        int rightVol = volumeRanges[isChecked ? mSeekRight.getProgress() : mPrevVolRight];
        int leftVol = volumeRanges[isChecked ? mSeekLeft.getProgress() : mPrevVolLeft];
        mMuteLeft.setChecked(isChecked);
        mMuteRight.setChecked(isChecked);
        //Case of both devices connected
        if(mConnectedDevices.size() == 2) {
            Elvis.of(hearingAidControl).ifPresent(ha -> ha.muteVolume(HADevice.Label.LEFT, leftVol, isChecked));
            Elvis.of(hearingAidControl).ifPresent(ha -> ha.muteVolume(HADevice.Label.RIGHT, rightVol, isChecked));
        //Case of one device connected
        } else if(mConnectedDevices.size() == 1) {
            switch(mConnectedDevices.get(0)) {
                case LEFT:
                    Elvis.of(hearingAidControl).ifPresent(ha -> ha.muteVolume(HADevice.Label.LEFT, leftVol, isChecked));
                    break;
                case RIGHT:
                    Elvis.of(hearingAidControl).ifPresent(ha -> ha.muteVolume(HADevice.Label.RIGHT, rightVol, isChecked));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles the left and right mute toggles.
     */
    private final CompoundButton.OnCheckedChangeListener mToggleListener = (buttonView, isChecked) -> {
        if (buttonView.getId()==R.id.left_speaker) {
            // Muting moves the bar to 0 and sends volumeRanges[0], which is -8. Unmuting puts the
            // bar back at mPrevVolLeft and sends its mapped level, so position 10 sends 2.
            // Progress set in code reports fromUser false, so onProgressChanged sends nothing for
            // it.
            if (mMuteLeft.isChecked()) {
                mSeekLeft.setProgress(0);
                if(hearingAidControl != null) {
                    hearingAidControl.muteVolume(HADevice.Label.LEFT, volumeRanges[0], isChecked);
                }
            } else {
                mSeekLeft.setProgress(mPrevVolLeft);
                if(hearingAidControl != null) {
                    hearingAidControl.muteVolume(HADevice.Label.LEFT, volumeRanges[mPrevVolLeft], isChecked);
                }
            }
        } else if(buttonView.getId()== R.id.right_speaker) {
            if(mMuteRight.isChecked()) {
                mSeekRight.setProgress(0);
                if(hearingAidControl != null) {
                    hearingAidControl.muteVolume(HADevice.Label.RIGHT, volumeRanges[0], isChecked);
                }
            } else {
                mSeekRight.setProgress(mPrevVolRight);
                if (hearingAidControl != null) {
                    hearingAidControl.muteVolume(HADevice.Label.RIGHT, volumeRanges[mPrevVolRight], isChecked);
                }
            }
        }
        // Mute-all follows the two sides and is checked when both are muted. Otherwise it is
        // cleared with its listener detached, because running mMuteAllListener would unmute the
        // other side too.
        if(mMuteLeft.isChecked() && mMuteRight.isChecked()) {
            mCheckMuteAll.setChecked(true);
        } else {
            mCheckMuteAll.setOnCheckedChangeListener(null);
            mCheckMuteAll.setChecked(false);
            mCheckMuteAll.setOnCheckedChangeListener(mMuteAllListener);
        }
    };

    /**
     * Sets the step and the range 0..12 and routes changes to onProgressChanged.
     */
    private void setUpVolumeBar(SeekBar seekBar) {
        seekBar.incrementProgressBy(volumeBarIncrementProgress);
        seekBar.setMax(volumeBarMax);
        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Only user drags send commands; progress set in code arrives with fromUser false and is
     * ignored.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Unlocked, a drag moves only its own side: changeVolume gets the bar position 0..12 as it
        // is, not its volumeRanges level, the position becomes its restore point, and that side is
        // unmuted at it.
        if(!mCheckLock.isChecked()) {
            switch (seekBar.getId()) {
                case R.id.seek_left_ha:
                    if (fromUser) {
                        Elvis.of(hearingAidControl).ifPresent(ha -> ha.changeVolume(HADevice.Label.LEFT, progress));
                        mPrevVolLeft = progress;
                        mMuteLeft.setChecked(false);
                    }
                    break;
                case R.id.seek_right_ha:
                    if (fromUser) {
                        Elvis.of(hearingAidControl).ifPresent(ha -> ha.changeVolume(HADevice.Label.RIGHT, progress));
                        mPrevVolRight = progress;
                        mMuteRight.setChecked(false);
                    }
                    break;
                default:
                    break;
            }
        } else {
            // Locked, the drag's change from that side's stored position is added to both sides.
            // With left at 5 and right at 8, dragging left to 7 gives dif 2, so left becomes 7 and
            // right 10.
            if (fromUser) {
                int dif = 0;
                switch (seekBar.getId()) {
                    case R.id.seek_left_ha:
                        dif = progress - mPrevVolLeft;
                        break;
                    case R.id.seek_right_ha:
                        dif = progress - mPrevVolRight;
                        break;
                    default:
                        break;
                }
                mPrevVolLeft += dif;
                mPrevVolRight += dif;
                // Each side is clamped to 0..max on its own, so a side at the edge stops while the
                // other still moves; right at 11 plus 2 becomes 12.
                if (mPrevVolLeft > seekBar.getMax()) mPrevVolLeft = seekBar.getMax();
                if (mPrevVolLeft < 0) mPrevVolLeft = 0;
                if (mPrevVolRight > seekBar.getMax()) mPrevVolRight = seekBar.getMax();
                if (mPrevVolRight < 0) mPrevVolRight = 0;
                // Redraws both bars, sends both sides their new positions, then unmutes both.
                mSeekLeft.setProgress(mPrevVolLeft);
                mSeekRight.setProgress(mPrevVolRight);
                Elvis.of(hearingAidControl).ifPresent(ha -> ha.changeVolume(HADevice.Label.LEFT, mPrevVolLeft));
                Elvis.of(hearingAidControl).ifPresent(ha -> ha.changeVolume(HADevice.Label.RIGHT, mPrevVolRight));
                mMuteLeft.setChecked(false);
                mMuteRight.setChecked(false);
            }
        }
    }

    /**
     * Touch start and stop need no handling; all the work happens in onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}
}
