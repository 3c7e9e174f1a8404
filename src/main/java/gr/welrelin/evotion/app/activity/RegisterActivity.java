/*
 * Entry screen that sends an already registered device straight to MainActivity, and otherwise
 * lets the user register it with a username and password. On the first, unregistered start it
 * stores a default event duration of 900000 ms (15 minutes), which SettingsActivity later reads
 * back. It also requests the location, storage, sensor and phone-state permissions, and closes
 * itself if any of them is denied. Registration is delegated to Security.registerDevice, whose
 * callback either opens MainActivity or shows a toast matched to the failure message.
 */
package gr.welrelin.evotion.app.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.thanosfisherman.mayi.Mayi;
import com.thanosfisherman.mayi.PermissionBean;

import gr.welrelin.evotion.R;
import gr.welrelin.evotion.app.Config;
import gr.welrelin.evotion.app.enumeration.Message;
import gr.welrelin.evotion.entity.SettingsData;
import gr.welrelin.evotion.font.ThemeApplyUtil;
import gr.welrelin.evotion.security.Security;
import gr.welrelin.evotion.util.Log;
import gr.welrelin.evotion.util.Storage;

public class RegisterActivity extends AppCompatActivity {

    /**
     * Requested all together when the screen is created; permissionResultMulti closes the screen
     * if any one of them is denied.
     */
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.BODY_SENSORS,
            Manifest.permission.READ_PHONE_STATE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved theme is applied before setContentView so that the layout is inflated with the
        // chosen font size; SettingsActivity relies on this when it restarts the app through this
        // activity.
        ThemeApplyUtil.applyPreviouslySelectedTheme(this);
        setContentView(R.layout.activity_register);

        // Views
        EditText UsernameEditText = findViewById(R.id.UsernameEditText);
        EditText PasswordEditText = findViewById(R.id.PasswordEditText);
        Button RegisterButton = findViewById(R.id.RegisterButton);
        Security security = Security.getInstance();

        if(security.isDeviceRegistered()){
            Log.i("Device is registered");
            Intent startIntent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(startIntent);
            // finish() does not end onCreate, so the click listener and the permission request
            // below are still set up in this case.
            finish();
        }
        else{
            // Insert default event duration.
            SettingsData data = new SettingsData(Config.HearingAid.TTS_NIHL_EPISODE_RECORDING_STOPS_AFTER_MILLIS);
            Storage.getInstance().insert(data);

            Log.i("Device is not registered");
        }

        RegisterButton.setOnClickListener(v -> {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard using the focused view's window token before any toast or
            // screen change.
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            String Username = UsernameEditText.getText().toString();
            String Password = PasswordEditText.getText().toString();

            // Both fields must be non-empty; the check does not trim, so whitespace-only input
            // still counts as present.
            if(Username.equals("") || Password.equals("")){
                showToast(getString(R.string.credentials_required));
                Log.i("credentials_required");
            }else {
                registerDevice(Username, Password);
            }
        });
        // Request permissions
        Mayi.withActivity(this)
                .withPermissions(PERMISSIONS)
                .onResult(this::permissionResultMulti)
                .onRationale((permissions, token) -> token.continuePermissionRequest())
                .check();
    }



    private void permissionResultMulti(PermissionBean[] permissionBeans) {
        // A single denied permission is enough to show the toast and close the screen; the loop
        // returns at the first denial.
        for (PermissionBean permission : permissionBeans) {
            if (!permission.isGranted()) {
                Toast.makeText(this, "YOU MUST ACCEPT ALL PERMISSIONS TO CONTINUE", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        return;

    }

    /**
     * Prepare a centered short toast with custom message
     * @param message text to show
     */
    private void showToast(String message){
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        // The lookup uses the platform's message id in the toast's view; if it is not found, the
        // toast is shown with its default alignment.
        TextView v = toast.getView().findViewById(android.R.id.message);
        if( v != null) v.setGravity(Gravity.CENTER);
        toast.show();
    }

    /**
     * Trigger the registration of device
     * @param Username user name of the account
     * @param Password password of the account
     */
    private void registerDevice(String Username, String Password){
        Security security = Security.getInstance();
        security.registerDevice(Username, Password , new gr.welrelin.evotion.app.Callback() {
            @Override
            public void onSuccess(Object object) {
                Log.i("Device is registered");
                startActivity(new Intent(RegisterActivity.this, MainActivity.class));
                finish();
            }

            @Override
            public void onFailure(Message message) {
                Log.e("Security", message.toString());
                // Only CREDENTIALS_NOT_VALID and REGISTERED_DEVICE get their own texts; every
                // other failure message shows the generic error.
                if( message.equals(Message.CREDENTIALS_NOT_VALID)) {
                    showToast( getString(R.string.credentials_error));
                } else if(message.equals( Message.REGISTERED_DEVICE)) {
                    showToast( getString(R.string.registered_device));
                }
                else{
                    showToast( getString(R.string.something_went_wrong));
                }
            }
        });
    }
}
