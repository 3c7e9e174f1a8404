/*
 * Checks that the environmental data uploader service sends stored locations to the gateway and
 * deletes them, but only once the device is registered. The start helper runs the service through
 * one start command, waits for the gateway's answer and asserts that the service stopped itself,
 * so every run must reach its end.
 */
package gr.welrelin.evotion.app;

import org.junit.Test;
import org.robolectric.Robolectric;
import gr.welrelin.evotion.AppTest;
import gr.welrelin.evotion.entity.CurrentLocation;
import gr.welrelin.evotion.util.Storage;
import static gr.welrelin.evotion.Jobs.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class EnvironmentalDataUploaderServiceTest extends AppTest {

    private static void start() {
        EnvironmentalDataUploaderService service = Robolectric.buildService(EnvironmentalDataUploaderService.class)
                .create().startCommand(0, 1).get();
        awaitAnswer();
        // isStoppedBySelf holds only if the service called stopSelf, so a run that hangs or skips
        // its stop fails here.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void uploadsTheLocationsAndDeletesThem() {
        Storage storage = Storage.getInstance();
        storage.insert(new CurrentLocation(37.98, 23.72, System.currentTimeMillis()));

        start(); // not registered: refused, kept
        assertEquals(1, storage.load(CurrentLocation.class).size());

        register();
        start();
        assertEquals("/upload/environmental_data", paths().get(1));
        assertTrue(storage.load(CurrentLocation.class).isEmpty());
    }
}
