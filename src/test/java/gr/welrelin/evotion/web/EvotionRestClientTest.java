/*
 * Sends every upload call of the REST client to the local gateway and checks both outcomes. Once
 * registered, each call succeeds and arrives as a signed POST; unregistered, each fails with
 * SOMETHING_WENT_WRONG and the gateway logs nothing. The answers list collects the callback
 * results, and sendAll fires all seven calls and then waits for that many answers.
 */
package gr.welrelin.evotion.web;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import apigateway.ApiGateway;
import gr.welrelin.evotion.AppTest;
import gr.welrelin.evotion.app.Callback;
import gr.welrelin.evotion.app.enumeration.Message;
import gr.welrelin.evotion.entity.AudiologicalTestResult;
import gr.welrelin.evotion.entity.CognitiveTestResult;
import gr.welrelin.evotion.entity.HAAudiologicalData;
import gr.welrelin.evotion.entity.PersonLogData;
import gr.welrelin.evotion.entity.RatingData;
import gr.welrelin.evotion.entity.SocialMediaData;
import gr.welrelin.evotion.security.Security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EvotionRestClientTest extends AppTest {

    /**
     * Holds one upload path per call in sendAll, and its size is the number of answers awaited.
     */
    private static final List<String> PATHS = List.of("audiometry_record", "audiological_result", "cognitive_result",
            "social_media", "person_log", "user_rating", "sensor_data");

    /**
     * JUnit creates a new test instance for each test, so every test starts with this list empty.
     */
    private final List<Object> answers = new ArrayList<>();

    /** Sends every call once and returns the callbacks' answers */
    private List<Object> sendAll() {
        Callback callback = new Callback() {
            @Override
            public void onSuccess(Object object) {
                answers.add("success");
            }

            @Override
            public void onFailure(Message message) {
                answers.add(message);
            }
        };
        EvotionRestClient client = EvotionRestClient.getInstance();
        client.uploadAudiometryRecord(new HAAudiologicalData(), callback);
        client.uploadAudiologicalTestResult(new AudiologicalTestResult(), callback);
        client.uploadCognitiveTestResult(new CognitiveTestResult(), callback);
        client.uploadSocialMedia(new SocialMediaData(), callback);
        client.uploadPersonLog(new PersonLogData(), callback);
        client.submitRatingData(new RatingData("5", 1L, "fine"), callback);
        client.uploadWatchData(Security.getInstance().buildSignedEncryptedRequest("[]"), callback);
        // Waits at most seven times and stops early once seven answers are in, so only the count
        // of answers matters, not their order.
        for (int i = 0; i < PATHS.size() && answers.size() < PATHS.size(); i++) {
            awaitAnswer();
        }
        return answers;
    }

    @Test
    public void registeredCallsReachTheServerSignedAndEncrypted() {
        register();
        // Drops anything that register() logged, so only the seven uploads are checked below.
        ApiGateway.clear();

        assertEquals(Collections.nCopies(PATHS.size(), "success"), sendAll());
        List<String> paths = new ArrayList<>();
        for (String line : ApiGateway.received()) {
            String[] request = line.split("\t");
            assertEquals("POST", request[0]);
            assertTrue(request[2], request[2].contains("\"signature\":\""));
            // The client's paths contain a double slash, so "/patientstorage//upload/sensor_data"
            // becomes "sensor_data".
            paths.add(request[1].replace("/patientstorage//upload/", ""));
        }
        // Both lists are sorted because requests may reach the log in any order.
        Collections.sort(paths);
        List<String> expected = new ArrayList<>(PATHS);
        Collections.sort(expected);
        assertEquals(expected, paths);
    }

    @Test
    public void unregisteredCallsAreRefused() {
        assertEquals(Collections.nCopies(PATHS.size(), Message.SOMETHING_WENT_WRONG), sendAll());
        assertEquals(0, ApiGateway.received().size());
    }
}
