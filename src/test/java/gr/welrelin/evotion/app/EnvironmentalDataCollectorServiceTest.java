/*
 * Checks that EnvironmentalDataCollectorService asks the GPS provider for updates with
 * Config.Location's interval and distance. Each fix it gets is stored as a CurrentLocation, it
 * stops listening when destroyed, and it asks for nothing when the location permission is denied.
 */
package gr.welrelin.evotion.app;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.List;

import gr.welrelin.evotion.AppTest;
import gr.welrelin.evotion.entity.CurrentLocation;
import gr.welrelin.evotion.util.Storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EnvironmentalDataCollectorServiceTest extends AppTest {

    @Test
    public void everyFixIsStoredWhileTheServiceRuns() {
        ShadowLocationManager gps = shadowOf(app.getSystemService(LocationManager.class));
        ServiceController<EnvironmentalDataCollectorService> collector =
                Robolectric.buildService(EnvironmentalDataCollectorService.class).create();
        // get(0) fails if creating the service asked for no GPS updates.
        LocationRequest request = gps.getLocationRequests(LocationManager.GPS_PROVIDER).get(0);
        assertEquals(Config.Location.INTERVAL_MILLIS, request.getIntervalMillis());
        assertEquals(Config.Location.DISPLACEMENT_METERS, request.getMinUpdateDistanceMeters(), 0);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(38.25);
        fix.setLongitude(21.73);
        // The fix's own time is what must reach location_RECORD_TIME, so it is set to a value the
        // test can check, 1000 ms.
        fix.setTime(1000);
        gps.simulateLocation(fix);
        // Idling runs the listener callbacks queued on the main looper before the store is read.
        shadowOf(Looper.getMainLooper()).idle();
        // onDestroy must unregister the listener, or the listener list checked next stays
        // non-empty.
        collector.destroy();
        assertTrue(gps.getLocationUpdateListeners().isEmpty());

        List<CurrentLocation> stored = Storage.getInstance().load(CurrentLocation.class);
        assertEquals(1, stored.size());
        assertEquals(38.25, stored.get(0).latitude, 0);
        assertEquals(21.73, stored.get(0).longitude, 0);
        assertEquals(1000L, (long) stored.get(0).location_RECORD_TIME);

        // without the location permission nothing is asked
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The listener list is empty after the destroy above, so any entry here would come from
        // this second create.
        Robolectric.buildService(EnvironmentalDataCollectorService.class).create();
        assertTrue(gps.getLocationUpdateListeners().isEmpty());
    }
}
