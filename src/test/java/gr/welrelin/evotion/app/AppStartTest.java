package gr.welrelin.evotion.app;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.facebook.stetho.inspector.elements.android.ActivityTracker;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import gr.welrelin.evotion.AppTest;
import gr.welrelin.evotion.hearingAids.HADataCollectorService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** App.onCreate as the host runs it when the app's process starts */
public class AppStartTest extends AppTest {

    @Test
    public void startRunsTheCollectorsStethoAndTheTopicSubscription() {
        assertEquals(HADataCollectorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(EnvironmentalDataCollectorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // the seven jobs it schedules: JobPopulatorUtilTest
        // Stetho tracks the activities (its tracker is static: the first App start in this class loader set it)
        assertNotNull(ReflectionHelpers.getField(ActivityTracker.get(), "mAutomaticTracker"));
        // the subscription waits in the Firebase instance id's queue for Play services (the
        // FirebaseApp, static too, keeps the context of the first App start)
        assertTrue(FirebaseApp.getInstance().getApplicationContext().getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
                .getString("topic_operation_queue", "").contains("S!evotion"));
    }
}
