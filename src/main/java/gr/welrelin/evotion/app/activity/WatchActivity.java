/*
 * Screen that connects to a watch through a bound WatchClientService and shows its connection
 * state and live heart rate. On creation it binds the service if Bluetooth is on, or shows a
 * dialog that turns Bluetooth on and then binds. Status arrives as WatchClientService.Event posts
 * on the EventBus, handled on the main thread only between onStart and onStop. Each event action
 * updates views, requests location permission, or offers a retry that calls createConnections on
 * the bound service. The heart-rate toggle starts and stops measurements on the service, and
 * onCreate also logs the watch readings already stored.
 */
package gr.welrelin.evotion.app.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import gr.welrelin.evotion.R;
import gr.welrelin.evotion.entity.WatchData;
import gr.welrelin.evotion.util.Storage;
import gr.welrelin.evotion.util.Util;
import gr.welrelin.evotion.watch.WatchClientService;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WatchActivity extends AppCompatActivity {
    /**
     * The reference the handlers below call into; it is set only once onServiceConnected has run
     * and returns to null on disconnect.
     */
    private WatchClientService watchClientService;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private final int REQUEST_LOCATION_PERMISSION = 1;
    private final ServiceConnection watchServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.d("Lifecycle", "WatchClientService onServiceConnected");
            // The cast relies on the service returning its LocalBinder from onBind, which gives a
            // direct reference to the service.
            watchClientService = ((WatchClientService.LocalBinder) iBinder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d("Lifecycle", "WatchClientService onServiceDisconnected");
            watchClientService = null;
        }
    };

    /**
     * MAIN thread mode delivers the event on the UI thread whichever thread posted it, so the view
     * changes below need no further hand-off.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(WatchClientService.Event event) {
        Log.d("BLE WATCH", "onMessageEvent: " + event.action.toString());

        // The views are looked up again for every event, not cached in fields.
        final TextView scanningStatusDisplay = findViewById(R.id.scanning_status);
        final TextView bpmDisplay = findViewById(R.id.bpm_display);
        final ToggleButton heartRateButton = findViewById(R.id.heart_rate_button);
        final ProgressBar loadingSpinner = findViewById(R.id.marker_progress);
        String resultHR;
        switch (event.action) {
            case DEVICE_CONNECTED:
                String deviceName = event.watchDevice.getDeviceName();

                // Builds the status text as the connected label, a space and the device name taken
                // from the event.
                resultHR = getResources().getString(R.string.device_connected) + " " + deviceName;
                scanningStatusDisplay.setText(resultHR);
                scanningStatusDisplay.setTextColor(Color.GREEN);

                // Once connected, the reading display and the toggle appear and the loading
                // spinner is removed from the layout.
                bpmDisplay.setVisibility(View.VISIBLE);
                heartRateButton.setVisibility(View.VISIBLE);
                loadingSpinner.setVisibility(View.GONE);
                break;
            case DEVICE_DISCONNECTED:
                scanningStatusDisplay.setText(R.string.device_disconnected);
                scanningStatusDisplay.setTextColor(Color.RED);
                // Passes the current service reference into the dialog, whose OK button tries to
                // connect again.
                alertDialogBuilder(watchClientService).show();
                break;
            case HEART_RATE_MEASURE:
                // For a reading of 72 the display shows "72 " followed by the bpm label.
                resultHR = event.getHeartRate() + " " + getResources().getString(R.string.bpm_label);
                bpmDisplay.setText(resultHR);
                break;
            case LOCATION_PERMISSION_REQUIRED:
                // The answer comes back through onRequestPermissionsResult with this request code,
                // and that callback starts the connection attempt.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
                break;
            case DEVICE_NOT_FOUND:
                final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("Alert");
                alertDialog.setMessage("Wearable Not Found");
                // The Search button asks the service to try connecting again.
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Search",
                        (dialog, which) -> {
                            watchClientService.createConnections();
                        });
                alertDialog.show();
                break;
            case BLUETOOTH_IS_DISABLED:
                enableBluetooth();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch);
        // The service is bound straight away only when the adapter is already enabled; otherwise
        // binding waits for the user to press Enable.
        if (checkForAnabledBluetooth()) {
            startWatchService();
        } else {
            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Alert");
            alertDialog.setMessage("Bluetooth is Disabled");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Enable",
                    (dialog, which) -> {
                        // Binding follows the enable request at once; enable() returns before the
                        // adapter has finished turning on.
                        enableBluetooth();
                        startWatchService();
                    });
            alertDialog.show();
        }

        final ToggleButton heartRateButton = findViewById(R.id.heart_rate_button);
        final TextView bpmDisplay = findViewById(R.id.bpm_display);
        // The checked state switches measurements on or off, and unchecking also resets the
        // reading display to its default text.
        heartRateButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                watchClientService.getHeartRateMeasures(true);
                Toast.makeText(this, R.string.heart_rate_started, Toast.LENGTH_SHORT).show();
            } else {
                watchClientService.getHeartRateMeasures(false);
                bpmDisplay.setText(R.string.bpm_display);
                Toast.makeText(this, R.string.heart_rate_stopped, Toast.LENGTH_SHORT).show();
            }
        });

        // Loads every stored WatchData record and logs its heart rate, formatted timestamp and
        // uploaded flag; nothing on screen depends on it.
        Storage db = Storage.getInstance();
        List<WatchData> watchDatas = db.load(WatchData.class);
        for (WatchData watchData : watchDatas) {
            Log.d("Watch Storage", watchData.getHeart_RATE() + "bpm " + Util.convertMillisToDate(watchData.getMeasurement_DATE()) + " " + watchData.getUploaded());
        }

    }

    private void enableBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Asks the adapter to turn on directly, without a system prompt to the user.
        bluetoothAdapter.enable();
    }

    private boolean checkForAnabledBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter.isEnabled();
    }

    private void startWatchService() {
        final Intent watchClientIntent = new Intent(this, WatchClientService.class);
        // BIND_AUTO_CREATE creates the service if it is not running, and the connection callback
        // fills watchClientService when binding completes.
        bindService(watchClientIntent, watchServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("Activity LifeCycle", "onStart");
        // Registering here and unregistering in onStop limits event handling to while the activity
        // is started; events posted while it is stopped are not handled by this activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("Activity LifeCycle", "onStop");
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("Activity LifeCycle", "onDestroy");
        // Pairs with the bindService call made from startWatchService, which has not run when
        // Bluetooth was off and Enable was not pressed; unbindService then throws.
        try {
            unbindService(watchServiceConnection);
        } catch (IllegalArgumentException e) {
            // Service is clearly not registered!
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any result for this request code, granted or denied, leads to a new connection attempt.
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION: {
                watchClientService.createConnections();
            }
        }
    }

    /**
     * Takes the service as a parameter, so the OK button uses the reference captured when the
     * dialog is built, not the field's value at the time the button is pressed.
     */
    public AlertDialog alertDialogBuilder(final WatchClientService watchClientService) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Alert");
        alertDialog.setMessage(getResources().getString(R.string.alert_message));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                (dialog, which) -> {
                    dialog.dismiss();
                    watchClientService.createConnections();
                });
        return alertDialog;
    }
}
