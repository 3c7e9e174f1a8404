/*
 * Tests that the smartwatch label turns green on every open screen while a fake watch is
 * connected, and back to grey after it disconnects. It also provides registered, which other tests
 * call after building a screen so that EventBus can invoke its subscriber methods on the JVM. The
 * watch client service is created only after the main screen is up, so the connection event
 * reaches a screen that has already subscribed.
 */
package gr.welrelin.evotion.app.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import gr.welrelin.evotion.AppTest;
import gr.welrelin.evotion.R;
import gr.welrelin.evotion.hearingAids.HAControlService;
import gr.welrelin.evotion.watch.FakeWatch;
import gr.welrelin.evotion.watch.WatchClientService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BaseActivityTest extends AppTest {

    /**
     * The host's part: ART lets EventBus call the public subscriber methods of BaseActivity, a
     * package-private class; the JVM wants them made accessible. Call it after a screen registers.
     */
    public static <T extends Activity> T registered(T activity) {
        // Reads EventBus's private map from event type to subscription lists by reflection.
        Map<?, List<?>> subscriptions = ReflectionHelpers.getField(EventBus.getDefault(), "subscriptionsByEventType");
        // Reaches each subscription's subscriberMethod.method and makes it accessible, covering
        // all registered subscribers, not only those of the given activity.
        subscriptions.values().forEach(list -> list.forEach(subscription -> ((Method) ReflectionHelpers.getField(
                ReflectionHelpers.getField(subscription, "subscriberMethod"), "method")).setAccessible(true)));
        return activity;
    }

    private static int watchLabel(Activity activity) {
        return ((TextView) activity.findViewById(R.id.text_smartwatch)).getCurrentTextColor();
    }

    @Test
    public void watchLabelIsGreenWhileTheWatchIsConnected() {
        FakeWatch watch = new FakeWatch();
        ServiceController<WatchClientService> client = FakeWatch.bindableClient();
        // no hearing aids here
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, HAControlService.class));
        MainActivity main = registered(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Grey is the label's colour while no watch is connected.
        int grey = ContextCompat.getColor(app, R.color.greyLighter);
        assertEquals(grey, watchLabel(main));

        // Creating the client connects the fake watch, which should raise the toast and turn the
        // label green.
        client.create();
        assertTrue(ShadowToast.showedToast("Smartwatch connected"));
        assertEquals(Color.GREEN, watchLabel(main));
        ControlsActivity controls = registered(Robolectric.buildActivity(ControlsActivity.class).setup().get());
        assertEquals(Color.GREEN, watchLabel(controls));

        watch.disconnect();
        assertEquals(grey, watchLabel(main));
        assertEquals(grey, watchLabel(controls));
    }
}
