package gr.welrelin.evotion.app;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.firebase.FirebaseApp;

import javax.net.ssl.HttpsURLConnection;

import apigateway.ApiGateway;
import okhttp3.internal.tls.OkHostnameVerifier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as the host starts it (Robolectric takes it in place of App): what a phone gives the app
 * before App.onCreate runs, and the API gateway stand-in at api-gateway.example.
 */
public class TestApp extends App {

    public static final String DEVICE_ID = "358240051111110";

    @Override
    public void onCreate() {
        // Firebase's init provider, which Robolectric does not create
        FirebaseApp.initializeApp(this);
        // Android's default hostname verifier checks the certificate's names
        HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
        shadowOf((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
        ApiGateway.start();
        super.onCreate();
    }
}
