/*
 * Shared base for the app's screens: it applies the saved theme on creation, holds the bound
 * hearing aid control and watch client services, and keeps the panic button label and the watch
 * indicator in step with service state. The two ServiceConnection fields fill and clear the
 * service references, and onDestroy unbinds both. Subclasses bind with these connections, assign
 * mTtsButton and mTextWatch, call setupToolbar and setupDrawer after their layout is set, and
 * register with EventBus so the subscriber methods here receive recording and watch events. The
 * recording state is kept in PrefUtils so other screens can restore the label.
 */
package gr.welrelin.evotion.app.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import gr.welrelin.evotion.R;
import gr.welrelin.evotion.app.fragment.AboutDialogFragment;
import gr.welrelin.evotion.app.fragment.EpisodeRecordDialogFragment;
import gr.welrelin.evotion.font.ThemeApplyUtil;
import gr.welrelin.evotion.hearingAids.HAControlService;
import gr.welrelin.evotion.hearingAids.TTSNIHLEpisodeRecorderService;
import gr.welrelin.evotion.util.DialogUtil;
import gr.welrelin.evotion.util.Elvis;
import gr.welrelin.evotion.util.PrefUtils;
import gr.welrelin.evotion.util.Util;
import gr.welrelin.evotion.watch.WatchClientService;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Abstract class holding common functionality of all Activity screens.
 */
abstract class BaseActivity extends AppCompatActivity {

    @NonNull private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Non-null only while the control service is bound; it is null before connection and after a
     * lost connection, which is why callers wrap it in Elvis.
     */
    @Nullable protected HAControlService hearingAidControl;
    @Nullable protected WatchClientService mWatchClientService;
    @Nullable protected TextView mTextWatch;
    @Nullable protected TextView mTextLeftHa;
    @Nullable protected TextView mTextRightHa;

    /**
     * Static, so every screen shares one watch flag. Only watchJob and the watch connection's
     * disconnect callback change it; binding the watch service does not set it.
     */
    protected static boolean isWatchConnected = false;

    /**
     * Must be assigned by the subclass before prepareConnections, changeButtonLabel or a recording
     * event runs, since these use it without a null check.
     */
    protected Button mTtsButton;

    // For navigation drawer
    DrawerLayout mDrawerLayout;
    /**
     * Assigned in setupDrawer, where no click listener is attached to it.
     */
    Button mButtonDrawerRefresh;

    /** Panic button handler: stops a running episode recording or asks to start a new one */
    public void onPanicButtonClickListener(View v){
        // Check if TTSNIHLEpisodeRecorderService is recording
        boolean isRecording = Util.isMyServiceRunning(TTSNIHLEpisodeRecorderService.class, getApplicationContext());
        Log.i("BUTTON", "TTSNIHLEpisodeRecorderService isRecording ->" + isRecording);
        // A running recorder service means a recording is in progress, so the button stops it;
        // otherwise a dialog is shown to start one.
        if (isRecording) {
            // Terminate the service
            Intent TTSNIHLEpisodeRecorderIntent = new Intent(getApplicationContext(), TTSNIHLEpisodeRecorderService.class);
            stopService(TTSNIHLEpisodeRecorderIntent);
            // Change button's text
            ((Button)v).setText(R.string.device_episode_start_rec);
            // Set panicButtonIsRecording flag to false in SharedPreferences
            PrefUtils.putPanicButtonIsRecording(this.getApplicationContext(), false);
        }
        else {
            EpisodeRecordDialogFragment episodeRecordDialogFragment = EpisodeRecordDialogFragment.newInstance();
            episodeRecordDialogFragment.show(getSupportFragmentManager(), "EpisodeRecord");
        }
    }
    /* *****************************************************************************************
	 *
	 *
     * FOR ALL SUBCLASSES
     *
     * SHOULD call super.onCreate() at the start of the method.
	 *
	 *
     ******************************************************************************************/
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is applied after the framework's onCreate but before a subclass calls
        // setContentView, so the inflated views pick it up.
        super.onCreate(savedInstanceState);

        // Apply previous selected theme
        ThemeApplyUtil.applyPreviouslySelectedTheme(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unbindService throws IllegalArgumentException for a connection that was never bound,
        // which happens on screens that bind only one of the two services. The exception is
        // ignored, each service on its own.
        try {
            unbindService(hearingAidControlConnection);
        } catch (IllegalArgumentException e) {
            // Service is clearly not registered!
        }
        try {
            unbindService(mWatchServiceConnection);
        } catch (IllegalArgumentException e) {
            // Service is clearly not registered!
        }
    }

    @Override
    public void onBackPressed() {
        // Close the drawer *first*
        if(this instanceof MainActivity) {
            // Depends on setupDrawer having set mDrawerLayout. While the drawer is open, a back
            // press only closes it instead of leaving the screen.
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /* *****************************************************************************************
	 *
	 *
     * CONNECTION MANAGEMENT MEHTODS
     *
	 *
     ******************************************************************************************/
    protected final ServiceConnection hearingAidControlConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast holds only for the binder returned by HAControlService. connect() is called
            // at once so the aids start connecting as soon as the service is available.
            HAControlService.LocalBinder binder = (HAControlService.LocalBinder) service;
            hearingAidControl = binder.getService();
            hearingAidControl.connect();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Android calls this when the connection is lost, not on a normal unbind, and clearing
            // the reference makes the null-safe callers skip the service.
            hearingAidControl = null;
        }
    };

    @NonNull
    protected final ServiceConnection mWatchServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i("MAIN", "WatchClientService onServiceDisconnected");
            mWatchClientService = null;
            // Losing the service also marks the watch as disconnected for every screen through the
            // static flag.
            isWatchConnected = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i("MAIN", "WatchClientService onServiceConnected");
            WatchClientService.LocalBinder binder = (WatchClientService.LocalBinder) service;
            // Only the reference is stored here; the connected flag waits for a CONNECTED or
            // DATA_CHANGED state event.
            mWatchClientService = binder.getService();
        }
    };

    /* *****************************************************************************************
	 *
	 *
     * NAVIGATION DRAWER METHODS
     *
	 *
     ******************************************************************************************/

    private NavigationView.OnNavigationItemSelectedListener mNavigationViewListener
            = new NavigationView.OnNavigationItemSelectedListener() {

        //This method will trigger on item Click of navigation menu
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {

			// Close drawer after clicking it's button
			mDrawerLayout.closeDrawers();

            //Check to see which item was being clicked and perform appropriate action
            onNavItemSelected(menuItem);
            // Returning true shows the clicked item as selected, while the actual action is
            // delegated to onNavItemSelected.
            return true;
        }
    };

    /**
     * Hook for subclasses. The base implementation ignores the selection.
     */
    protected void onNavItemSelected(MenuItem menuItem){

    }

    /**
     * Needs a toolbar view with id toolbar in the current layout, so it must run after
     * setContentView.
     */
    void setupToolbar(CharSequence title) {
        // Set a toolbar which will replace the action bar.
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Every screen gets an up arrow. MainActivity replaces it with the menu icon, and
        // onOptionsItemSelected turns a press on that icon into opening the drawer.
        Elvis.of(getSupportActionBar())
                .ifPresent(actionBar -> actionBar.setDisplayHomeAsUpEnabled(true));

        if(this instanceof MainActivity) {
            Elvis.of(getSupportActionBar())
                    .ifPresent(actionBar -> actionBar.setHomeAsUpIndicator(R.drawable.ic_menu));
        }

        // Set the name of the current action to toolbar
        getSupportActionBar().setTitle(title);
    }

    /**
     * Needs drawer_layout and navigation_view, plus the btn_info, btn_settings and btn_nav_refresh
     * buttons. It sets mDrawerLayout, which onBackPressed and onOptionsItemSelected use on
     * MainActivity.
     */
    void setupDrawer() {
        // Find the drawer view in layout
        mDrawerLayout = findViewById(R.id.drawer_layout);

        // Drawer shadow
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // Setup navigation view
        NavigationView navigationView = findViewById(R.id.navigation_view);

        //Add the listener created above to our NavigationView
        navigationView.setNavigationItemSelectedListener(mNavigationViewListener);

        // Show menu icons in their original colors
        navigationView.setItemIconTintList(null);

        // Find the about button
        final Button btnInfo = navigationView.findViewById(R.id.btn_info);

		// Buttons' OnClickListeners
        btnInfo.setOnClickListener(v -> {
            mDrawerLayout.closeDrawer(GravityCompat.START);

            // Show the about dialog
            DialogUtil.showDialog(AboutDialogFragment.newInstance(), getSupportFragmentManager());
        });

        // Find the settings button
        final Button btnSettings = navigationView.findViewById(R.id.btn_settings);
        mButtonDrawerRefresh = navigationView.findViewById(R.id.btn_nav_refresh);
        btnSettings.setOnClickListener(v -> {
            // Launch settings activity
            startActivity(new Intent(this, SettingsActivity.class));

        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // The home case breaks only inside the MainActivity branch. For any other screen it falls
        // through to default, so the framework handles up navigation.
        switch (item.getItemId()) {

            case android.R.id.home:
                if(this instanceof MainActivity) {
                    mDrawerLayout.openDrawer(GravityCompat.START);
                    result = true;
                    break;
                }
                // Other activities handle the home button by default

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(TTSNIHLEpisodeRecorderService.Event ev){
        // The label and the stored flag are updated together, so prepareConnections, which reads
        // the flag, shows the same label on another screen.
        switch (ev.action){
            case RECORDING_STOPPED:
                mTtsButton.setText(R.string.device_episode_start_rec);
                // Set panicButtonIsRecording flag to false in SharedPreferences
                PrefUtils.putPanicButtonIsRecording(this.getApplicationContext(), false);
                break;
            case RECORDING_STARTED:
                mTtsButton.setText(R.string.device_episode_stop_rec);
                // Set panicButtonIsRecording flag to true in SharedPreferences
                PrefUtils.putPanicButtonIsRecording(this.getApplicationContext(), true);
                break;
        }
    }

    @Subscribe
    public void changeButtonLabel(@StringRes int toggleText){
        // The stored flag is chosen from the received label before that label is displayed, and
        // mTtsButton must already be set. The stop label means that a recording runs.
        if(toggleText == R.string.device_episode_stop_rec)
            PrefUtils.putPanicButtonIsRecording(this.getApplicationContext(), true);
        else
            PrefUtils.putPanicButtonIsRecording(this.getApplicationContext(), false);
        mTtsButton.setText(toggleText);
    }
    /* *****************************************************************************************
	 *
	 *
     * WATCH SERVICE CALLBACKS
     *
	 *
     ******************************************************************************************/
    void refreshAll() {
        // Utilizing optionals
        Elvis.of(hearingAidControl).ifPresent(HAControlService::connect);

        // A service that is not bound yet is skipped, so only the bound ones are reconnected or
        // reinitialised.
        Elvis.of(mWatchClientService).ifPresent(WatchClientService::initialize);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void watchJob(WatchClientService.WATCH_STATE state){
        Log.i(TAG , "WATCH STATE: " + state);
        // CONNECTED has no break, so after the toast it falls through to DATA_CHANGED; both leave
        // the flag true.
        switch (state){
            case CONNECTED:
                isWatchConnected = true;
                Toast.makeText(this, R.string.smartwatch_connected, Toast.LENGTH_LONG).show();
            case DATA_CHANGED:
                isWatchConnected = true;
                break;
            case DISCONNECTED:
                isWatchConnected = false;
                break;
            case FINISHED:
                try {
                    // The watch service has finished, so its binding is dropped. An
                    // IllegalArgumentException means it was already unbound.
                    unbindService(mWatchServiceConnection);
                } catch (IllegalArgumentException e){
                    // Service is clearly not registered!
                }
                isWatchConnected = false;
                break;
        }
        // The indicator colour is refreshed after every state: green when connected and light grey
        // otherwise. mTextWatch may be null on screens without it.
        if (isWatchConnected) {
            Elvis.of(mTextWatch).ifPresent(tv -> tv.setTextColor(Color.GREEN));
        } else {
            Elvis.of(mTextWatch).ifPresent(tv -> tv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.greyLighter)));
        }
    }

    void prepareConnections(){
        // Utilizing optionals
        Elvis.of(hearingAidControl).ifPresent(HAControlService::connect);

		// A running recorder service sets the stop label and stores the flag as true, so the
		// flag-based label chosen at the end agrees with it.
		boolean isServiceRunning = Util.isMyServiceRunning(TTSNIHLEpisodeRecorderService.class, getApplicationContext());
		if (isServiceRunning) {
            mTtsButton.setText(getString(R.string.device_episode_stop_rec));
            // Set panicButtonIsRecording flag to true in SharedPreferences
            PrefUtils.putPanicButtonIsRecording(this.getApplicationContext(), true);
		}

        if (isWatchConnected) {
            Elvis.of(mTextWatch).ifPresent(tv -> tv.setTextColor(Color.GREEN));
        } else {
            Elvis.of(mTextWatch).ifPresent(tv -> tv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.greyLighter)));
        }

        // For panicButtonIsRecording flag switch panic button text
        if (PrefUtils.getPanicButtonIsRecording(getApplicationContext()))
            mTtsButton.setText(R.string.device_episode_stop_rec);
        else
            mTtsButton.setText(R.string.device_episode_start_rec);
    }

    /* *****************************************************************************************
	 *
	 *
     * PRIVATE HELPER METHODS
     *
	 *
     ******************************************************************************************/
    /**
     * Sets the navigation drawer's width to at most five times the toolbar's height, leaving at least
     * the toolbar's height free on the narrower side of the screen.
     */
    private void setOptimalDrawerWidth(View drawerContainer) {
        // Calculate the height of the toolbar
        int toolbarHeight = 0;
        TypedValue tv = new TypedValue();
        // actionBarSize is resolved from the current theme; if the attribute is not found,
        // toolbarHeight stays 0.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            toolbarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        // Adjust navigation view according to toolbar's height and display metrics
        ViewGroup.LayoutParams params = drawerContainer.getLayoutParams();
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Using the shorter screen side keeps the width the same in both orientations.
        int widthPixels = Math.min(metrics.widthPixels, metrics.heightPixels);
        // Example: a 168 px toolbar on a 1080x1920 screen gives min(1080 - 168, 168 * 5) =
        // min(912, 840) = 840 px. On a 720 px short side it gives min(552, 840) = 552 px.
        params.width = Math.min(widthPixels - toolbarHeight, toolbarHeight * 5);
        // requestLayout applies the new width on the next layout pass.
        drawerContainer.requestLayout();
    }

}
