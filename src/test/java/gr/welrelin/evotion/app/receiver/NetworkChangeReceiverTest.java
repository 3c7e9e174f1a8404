/*
 * Stores a watch reading, a problem report and an episode, registers, and then sends a
 * connectivity change. With a network, each stored kind is uploaded, the device registration path
 * is called, every row is marked uploaded and the environmental-data uploader is started. With no
 * active network the same broadcast starts nothing.
 */
package gr.welrelin.evotion.app.receiver;

import android.content.Intent;
import android.net.ConnectivityManager;
import org.junit.Test;
import java.util.TreeSet;
import gr.welrelin.evotion.AppTest;
import gr.welrelin.evotion.app.EnvironmentalDataUploaderService;
import gr.welrelin.evotion.app.enumeration.ErrorType;
import gr.welrelin.evotion.entity.*;
import gr.welrelin.evotion.util.Storage;
import static gr.welrelin.evotion.Jobs.*;
import static gr.welrelin.evotion.util.Storage.Query.NOT_UPLOADED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class NetworkChangeReceiverTest extends AppTest {

    @Test
    public void aConnectionUploadsTheStoredDataAndNoConnectionNothing() {
        Storage.getInstance().insert(new WatchData(System.currentTimeMillis(), "72.5", false));
        Storage.getInstance().insert(new ProblemReport(ErrorType.BLUETOOTH_DISCONNECTION, "left aid"));
        episode();
        register();
        // Services started while the app starts up are cleared, so the next started service comes
        // from the broadcast.
        shadowOf(app).clearStartedServices(); // the app's start
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        app.sendBroadcast(change);
        awaitAnswer();
        // A TreeSet sorts and de-duplicates the request paths, so the order of the uploads does
        // not matter; "/" sorts before letters, which puts the two paths with a leading slash
        // first.
        assertEquals("[/upload/problem_reports, /upload/sensor_data, register/device, upload/TTSNIHL_episodes]",
                new TreeSet<>(paths()).toString());
        assertTrue(WatchData.load(NOT_UPLOADED).isEmpty() && TTSNIHLEpisode.load(NOT_UPLOADED).isEmpty()
                && ProblemReport.load(NOT_UPLOADED).isEmpty());
        assertEquals(EnvironmentalDataUploaderService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A null active network means no connection, so the second broadcast must not start the
        // uploader.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.sendBroadcast(change);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
