package gr.welrelin.evotion;

import android.Manifest;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

import apigateway.ApiGateway;
import gr.welrelin.evotion.app.App;
import gr.welrelin.evotion.app.Callback;
import gr.welrelin.evotion.app.enumeration.Message;
import gr.welrelin.evotion.security.Security;
import gr.welrelin.evotion.util.Storage;
import gr.welrelin.evotion.util.Uploader;
import gr.welrelin.evotion.web.EvotionRestClient;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the app started by the host with the permissions a user granted, fresh app
 * singletons (they would outlive a test in Robolectric's class loader) and no request at the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected App app;

    @Before
    public void startHost() {
        for (Class<?> singleton : new Class<?>[]{Storage.class, Security.class, Uploader.class, EvotionRestClient.class}) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // firebase-iid's queue of the pushes that wait for the messaging service (zzaq in 20.0.1)
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(), "com.google.firebase.iid.zzaq"), "zza", null);
        app = (App) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.BODY_SENSORS, Manifest.permission.READ_PHONE_STATE);
        ApiGateway.clear();
    }

    /** Nothing of a test reaches the next one */
    @After
    public void endCalls() {
        awaitAnswer();
    }

    /**
     * Waits until the app's HTTP calls are done and runs the answers that Retrofit posted to the main
     * looper (an answer may make further calls)
     */
    protected static void awaitAnswer() {
        EvotionRestClient client = ReflectionHelpers.getStaticField(EvotionRestClient.class, "instance");
        Dispatcher calls = client == null ? new Dispatcher() : ((OkHttpClient) ((Retrofit) ReflectionHelpers.getField(
                Proxy.getInvocationHandler(ReflectionHelpers.getField(client, "mServices")), "this$0")).callFactory()).dispatcher();
        long end = System.currentTimeMillis() + 15000;
        do {
            while (calls.runningCallsCount() > 0 && System.currentTimeMillis() < end) {
                Thread.yield();
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (calls.runningCallsCount() > 0);
    }

    /** Registers the device with the stand-in, as RegisterActivity does */
    protected static void register() {
        Security.getInstance().registerDevice("patient", "secret", new Callback() {
            @Override
            public void onSuccess(Object object) {
            }

            @Override
            public void onFailure(Message message) {
            }
        });
        awaitAnswer();
        assertTrue(Security.getInstance().isDeviceRegistered());
    }
}
