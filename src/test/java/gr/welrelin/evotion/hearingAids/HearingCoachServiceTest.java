/*
 * Starts HearingCoachService twice by intent, idling the service's own looper after each start,
 * and checks that the second start keeps the running training. It then stops the training and
 * checks that it gets an end time and is posted once to the hearing_training upload path of the
 * stubbed ApiGateway.
 */
package gr.welrelin.evotion.hearingAids;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import apigateway.ApiGateway;
import gr.welrelin.evotion.AppTest;
import gr.welrelin.evotion.entity.HearingCoachData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HearingCoachServiceTest extends AppTest {

    /** Starts the service by its intent and waits until its thread has run the start */
    private static HearingCoachData start(ServiceController<HearingCoachService> controller) {
        // startCommand passes flags 0 and startId 1.
        HearingCoachService service = controller.startCommand(0, 1).get();
        // The service handles the start on its own looper, so idling that looper runs the start
        // before the training is read.
        shadowOf((Looper) ReflectionHelpers.getField(service, "hearingCoachLooper")).idle();
        return ReflectionHelpers.getField(service, "hearingCoachData");
    }

    @Test
    public void trainingStartsOnceAndIsUploadedWhenStopped() {
        register();
        // Requests made by register() are cleared, so only the training upload is counted.
        ApiGateway.clear();
        ServiceController<HearingCoachService> controller =
                Robolectric.buildService(HearingCoachService.class, new Intent(app, HearingCoachService.class)).create();

        HearingCoachData training = start(controller);
        assertNotNull(training.start_TIME);
        // a second start while one runs keeps the running training
        assertSame(training, start(controller));

        // stopHearingCoach returns true while a training is running; awaitAnswer then waits for
        // the upload to finish.
        assertTrue(controller.get().stopHearingCoach());
        awaitAnswer();
        assertNotNull(training.end_TIME);
        assertEquals(1, ApiGateway.received().size());
        // Each recorded request is the method, path and JSON body separated by tabs; the path
        // contains a double slash.
        assertTrue(ApiGateway.received().get(0).startsWith("POST\t/patientstorage//upload/hearing_training\t{"));
    }
}
