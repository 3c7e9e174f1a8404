package gr.welrelin.evotion;

import android.Manifest;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import apigateway.ApiGateway;
import gr.welrelin.evotion.app.App;
import gr.welrelin.evotion.app.Callback;
import gr.welrelin.evotion.app.enumeration.Message;
import gr.welrelin.evotion.security.Security;
import gr.welrelin.evotion.util.Storage;
import gr.welrelin.evotion.util.Uploader;
import gr.welrelin.evotion.web.EvotionRestClient;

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
        app = (App) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.BODY_SENSORS, Manifest.permission.READ_PHONE_STATE);
        ApiGateway.clear();
    }

    /** Waits for the stand-in's answer, which Retrofit posts to the main looper, and runs it */
    protected static void awaitAnswer() {
        long end = System.currentTimeMillis() + 15000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        shadowOf(Looper.getMainLooper()).idle();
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
