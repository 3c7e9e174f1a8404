package gr.welrelin.evotion.app.activity;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import apigateway.ApiGateway;
import gr.welrelin.evotion.AppTest;
import gr.welrelin.evotion.R;
import gr.welrelin.evotion.entity.KeyChain;
import gr.welrelin.evotion.util.Storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterActivityTest extends AppTest {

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

    @Test
    public void registrationOpensTheMainScreenAndIsKept() {
        RegisterActivity activity = fillIn("patient", "secret");
        awaitAnswer();

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(ApiGateway.received().get(0).startsWith("POST\t/patientstorage/register/device\t{\"data\""));
        assertEquals(1, Storage.getInstance().load(KeyChain.class).size());
    }
}
