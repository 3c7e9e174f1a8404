/*
 * Tests the registration screen from the form to the stored key chain. A filled form posts a
 * device registration to the gateway and opens the main screen, and a kept key chain skips the
 * form on the next start. Empty fields, an unreadable request, a missing phone state permission
 * and a refused permission each stop it. fillIn builds the screen, types the credentials and taps
 * register; Answer records what a Callback receives so asynchronous results can be checked after
 * awaitAnswer.
 */
package gr.welrelin.evotion.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.KeyPairGenerator;

import apigateway.ApiGateway;
import gr.welrelin.evotion.AppTest;
import gr.welrelin.evotion.R;
import gr.welrelin.evotion.app.Callback;
import gr.welrelin.evotion.app.enumeration.Message;
import gr.welrelin.evotion.entity.KeyChain;
import gr.welrelin.evotion.entity.ProblemReport;
import gr.welrelin.evotion.security.Security;
import gr.welrelin.evotion.util.Storage;
import gr.welrelin.evotion.web.EvotionRestClient;

import static android.Manifest.permission.BODY_SENSORS;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES;
import static android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class RegisterActivityTest extends AppTest {

    /** Records what a callback was given: "ok" or the failure message */
    static class Answer implements Callback {
        /**
         * Stays null until a callback arrives, then holds "ok" or the Message.
         */
        Object value;

        public void onSuccess(Object object) {
            value = "ok";
        }

        public void onFailure(Message message) {
            value = message;
        }
    }

    private RegisterActivity fillIn(String username, String password) {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        EditText usernameField = activity.findViewById(R.id.UsernameEditText);
        // the user taps the field (Robolectric reports no focus by itself)
        shadowOf(activity).setCurrentFocus(usernameField);
        usernameField.setText(username);
        ((EditText) activity.findViewById(R.id.PasswordEditText)).setText(password);
        activity.findViewById(R.id.RegisterButton).performClick();
        return activity;
    }

    private void assertToast(int text) {
        assertEquals(app.getString(text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registrationOpensTheMainScreenAndIsKept() {
        RegisterActivity activity = fillIn("patient", "secret");
        // Waits for the gateway's answer to the registration post before checking the result.
        awaitAnswer();

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Each received entry is the method, path and body joined by tabs; the body starts as a
        // JSON object with a data field.
        assertTrue(ApiGateway.received().get(0).startsWith("POST\t/patientstorage/register/device\t{\"data\""));
        // A successful registration leaves exactly one key chain row.
        assertEquals(1, Storage.getInstance().load(KeyChain.class).size());

        // the next start of the app reads the stored key chain: straight to the main screen
        ReflectionHelpers.setStaticField(Security.class, "instance", null);
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // and its uploads are signed with the stored device key
        Answer answer = new Answer();
        // An empty problem report is enough, since the check is only that the gateway accepts the
        // request.
        EvotionRestClient.getInstance().uploadProblemReport(new ProblemReport(), answer);
        awaitAnswer();
        assertEquals("ok", answer.value);
        assertTrue(ApiGateway.received().get(1).startsWith("POST\t/patientstorage//upload/problem_report\t"));
    }

    @Test
    public void anEmptyFieldSendsNothing() {
        // With an empty password the screen stays open and the credentials toast shows.
        assertFalse(fillIn("patient", "").isFinishing());
        assertToast(R.string.credentials_required);
        fillIn("", "secret");
        // Two toasts in all, one per attempt, shows that the second attempt also raised one.
        assertEquals(2, ShadowToast.shownToastCount());
        assertToast(R.string.credentials_required);
        // no request: the rest client was never needed
        assertNull(ReflectionHelpers.getStaticField(EvotionRestClient.class, "instance"));
    }

    @Test
    public void anUnreadableRequestIsRefused() throws Exception {
        // a server key of another size than the real server's: the stand-in cannot read the request
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(512);
        // The stored key chain holds only the 512-bit public key, with its other three parts null.
        Storage.getInstance().insert(new KeyChain(null, generator.generateKeyPair().getPublic(), null, null));
        RegisterActivity activity = fillIn("patient", "secret");
        awaitAnswer();

        assertToast(R.string.something_went_wrong);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The failure starts no main screen and leaves the device unregistered.
        assertFalse(Security.getInstance().isDeviceRegistered());
    }

    @Test
    public void noPhoneStateNoRegistration() {
        // Without READ_PHONE_STATE the form shows only the generic toast; calling registerDevice
        // directly exposes the specific Message behind it.
        shadowOf(app).denyPermissions(READ_PHONE_STATE);
        fillIn("patient", "secret");
        assertToast(R.string.something_went_wrong);

        Answer answer = new Answer();
        Security.getInstance().registerDevice("patient", "secret", answer);
        assertEquals(Message.READ_PHONE_STATE_PERMISSION_NOT_GRANTED, answer.value);
    }

    /** The user answers the request for the one permission not granted yet */
    private RegisterActivity answer(boolean rationale, int result) {
        // Set before the screen is built, because the permission request is made during setup.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(BODY_SENSORS, rationale);
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Robolectric records the permission request as an activity started for result; it is
        // answered by sending back the names and results extras.
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        String[] asked = request.intent.getStringArrayExtra(EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertArrayEquals(new String[]{BODY_SENSORS}, asked);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(EXTRA_REQUEST_PERMISSIONS_NAMES, asked).putExtra(EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
        return activity;
    }

    @Test
    public void everyPermissionMustBeAccepted() {
        // Only BODY_SENSORS is denied, so it is the one permission answer expects to be asked.
        shadowOf(app).denyPermissions(BODY_SENSORS);
        // after a rationale the request goes on
        assertFalse(answer(true, PERMISSION_GRANTED).isFinishing());
        assertNull(ShadowToast.getLatestToast());

        // A denial without a rationale finishes the screen with the all-permissions toast.
        assertTrue(answer(false, PERMISSION_DENIED).isFinishing());
        assertEquals("YOU MUST ACCEPT ALL PERMISSIONS TO CONTINUE", ShadowToast.getTextOfLatestToast());
    }
}
