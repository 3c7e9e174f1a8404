/*
 * Shows the home screen, with the status of the left and right hearing aids and the smartwatch,
 * and opens the other activities from the drawer. On creation it adds the home fragment, asks the
 * server whether a newer APK exists, and binds the hearing-aid control service and the watch
 * client service. While the activity is started, it receives HAControlService events through
 * EventBus on the main thread. Each event recolours the matching label, shows a toast and updates
 * mConnectedDevices, and that list decides whether the panic button is enabled. The drawer refresh
 * button and the toolbar refresh item both call refreshAll.
 */
package gr.welrelin.evotion.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import gr.welrelin.evotion.R;
import gr.welrelin.evotion.app.App;
import gr.welrelin.evotion.app.UsageReportService;
import gr.welrelin.evotion.app.enumeration.Message;
import gr.welrelin.evotion.app.fragment.ApkUpdateDialogFragment;
import gr.welrelin.evotion.entity.ApkVersion;
import gr.welrelin.evotion.entity.HADevice;
import gr.welrelin.evotion.hearingAids.HAControlService;
import gr.welrelin.evotion.util.BluetoothUtil;
import gr.welrelin.evotion.util.Elvis;
import gr.welrelin.evotion.util.FragmentSwitcherUtil;
import gr.welrelin.evotion.util.Log;
import gr.welrelin.evotion.watch.WatchClientService;
import gr.welrelin.evotion.web.EvotionRestClient;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Main screen of the application Evotion
 */
public class MainActivity extends BaseActivity {

    /**
     * Labels of the hearing aids currently reported as connected. addConnectedDevice keeps each
     * label at most once, so one remove on disconnect is enough to clear it, and an empty list
     * means no hearing aid is connected.
     */
    private final List<HADevice.Label> mConnectedDevices = new ArrayList<>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they would not find the
        // status views and the panic button.
        setContentView(R.layout.activity_main);

        // Add the default Home Fragment
        setupToolbar(getString(R.string.app_name));
        setupDrawer();
        FragmentSwitcherUtil.addHomeFragment(getSupportFragmentManager());

        // Check for new updates
        checkForUpdate();

        // Items for BLE
        mTextLeftHa = findViewById(R.id.text_left_ha);
        mTextRightHa = findViewById(R.id.text_right_ha);
        mTextWatch = findViewById(R.id.text_smartwatch);
        // The panic button's enabled state is driven only by onEventReceived: a connect enables
        // it, and it is disabled once the last connected hearing aid disconnects.
        mTtsButton = findViewById(R.id.panic_button);

        Intent haControlIntent = new Intent(this, HAControlService.class);
        // BIND_AUTO_CREATE creates the service if it is not already running, so the connection
        // callback is reached even on a cold start.
        bindService(haControlIntent, hearingAidControlConnection, Context.BIND_AUTO_CREATE);



        // Bind the watch client service
        Intent smartWatchIntent = new Intent(getApplicationContext(), WatchClientService.class);
        bindService(smartWatchIntent, mWatchServiceConnection, Context.BIND_AUTO_CREATE);

        // Initialize drawer button and apply action
        mButtonDrawerRefresh.setOnClickListener(v -> {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            // The drawer closes before the refresh starts, so the user sees the main screen while
            // the connections are refreshed.
            refreshAll();

        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration here is paired with the unregister in onStop, so device events reach this
        // activity only while it is started; events posted while it is stopped are not delivered
        // to onEventReceived.
        EventBus.getDefault().register(this);
        prepareConnections();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onNavItemSelected(MenuItem item) {
        Intent intent;
        // Only the four drawer ids are handled; any other item id falls through and does nothing.
        switch (item.getItemId()) {
            case R.id.nav_controls:
                intent = new Intent(this, ControlsActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_info:
                startActivity(new Intent(this, InfoDataActivity.class));
                break;
            case R.id.nav_notifications:
                startActivity(new Intent(this, NotificationsActivity.class));
                break;
            case R.id.nav_tests:
                startActivity(new Intent(this, AudiometryMainActivity.class));
                break;
        }
    }


    /**
     * Check for new app version.
     * If found, notify the user
     */
    private void checkForUpdate() {
        // The request runs asynchronously, and the result reaches the callback below. A failure is
        // ignored, so no message is shown when the server cannot be reached.
        EvotionRestClient.getInstance().checkApkVersion(new gr.welrelin.evotion.app.Callback() {
            @Override
            public void onSuccess(Object object) {
                ApkVersion apkVersion = (ApkVersion) object;
                Log.i("Server APK", String.valueOf(apkVersion.getVersionCode()));

                int currentVersion = App.getVersionCode(getApplicationContext());
                int serverVersion = apkVersion.getVersionCode();

                // Only a strictly higher server version opens the dialog. For example, a local 12
                // and a server 13 show the dialog, while 13 and 13, or 14 and 13, show the
                // up-to-date toast.
                if (currentVersion < serverVersion) {
                    showApkUpdateDialog();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.up_to_date, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Message message) {

            }
        });
    }

    /**
     * Show an update dialog
     */
    private void showApkUpdateDialog() {
        ApkUpdateDialogFragment apkUpdateDialogFragment = ApkUpdateDialogFragment.newInstance();
        apkUpdateDialogFragment.show(getSupportFragmentManager(), "Apk Update");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.evotion_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh_connections:
                refreshAll();
                // Returning true marks the refresh item as handled; every other item goes to the
                // superclass.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    //Subscribe to event published by another object
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(HAControlService.Event event) {
        Log.i("BLE", "onMessageEvent: " + event.action.toString());

        // Labels for the text views are updated for both sides independently; a connect checks
        // LEFT and RIGHT with two separate ifs, so an event updates only the side whose label
        // matches.
        switch (event.action) {
            case DEVICE_CONNECTED:
                //Initiate listening for daily usage parameters
                startService(new Intent(this, UsageReportService.class));
                //Enable Button
                mTtsButton.setEnabled(true);


                if (event.device.label.equals(HADevice.Label.LEFT)) {
                    Elvis.of(mTextLeftHa).ifPresent(v -> v.setTextColor(Color.GREEN));
                    Elvis.of(mTextLeftHa).ifPresent(v -> v.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hearing_icon_connected, 0, 0, 0));
                    Toast.makeText(this, R.string.left_ha_connected, Toast.LENGTH_LONG).show();
                    addConnectedDevice(HADevice.Label.LEFT);
                }
                if (event.device.label.equals(HADevice.Label.RIGHT)) {
                    Elvis.of(mTextRightHa).ifPresent(v -> v.setTextColor(Color.GREEN));
                    Elvis.of(mTextRightHa).ifPresent(v -> v.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hearing_icon_connected, 0, 0, 0));
                    Toast.makeText(this, R.string.right_ha_connected, Toast.LENGTH_LONG).show();
                    addConnectedDevice(HADevice.Label.RIGHT);
                }
                break;

            case DEVICE_DISCONNECTED:

                if (event.device.label.equals(HADevice.Label.LEFT)) {
                    Elvis.of(mTextLeftHa).ifPresent(v -> v.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.greyLighter)));
                    Elvis.of(mTextLeftHa).ifPresent(v -> v.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hearing_icon, 0, 0, 0));
                    mConnectedDevices.remove(HADevice.Label.LEFT);
                } else if (event.device.label.equals(HADevice.Label.RIGHT)) {
                    Elvis.of(mTextRightHa).ifPresent(v -> v.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.greyLighter)));
                    Elvis.of(mTextRightHa).ifPresent(v -> v.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hearing_icon, 0, 0, 0));
                    mConnectedDevices.remove(HADevice.Label.RIGHT);
                }

                //Disable the button when no hearing aid is connected anymore
                if (mConnectedDevices.isEmpty()) {
                    mTtsButton.setEnabled(false);
                }
                break;

            case BLUETOOTH_IS_DISABLED:
                // After Bluetooth is enabled, the connection attempt is repeated. The null check
                // skips connect when hearingAidControl has not been set.
                BluetoothUtil.enableBluetooth();
                if (hearingAidControl != null) {
                    hearingAidControl.connect();
                }
                break;

        }
    }


    /*-------Helper Methods---------*/
    private void addConnectedDevice(HADevice.Label label) {
        // The contains check stops a repeated connect event for the same side from adding a second
        // entry, which the single remove on disconnect would otherwise leave behind.
        if (!mConnectedDevices.contains(label)) {
            mConnectedDevices.add(label);
            Log.i("Main", " Added device: " + label + "to of connected devices ");
        }
    }
}
