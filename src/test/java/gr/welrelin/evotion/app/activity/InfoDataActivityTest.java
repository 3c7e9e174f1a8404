/*
 * Checks that each of two info items starts a video screen, and that this screen plays the raw
 * resource named by the item's tag. The started intent is given to a new VideoActivity, whose
 * first content child is taken as the player, and the player's URI and state are compared.
 */
package gr.welrelin.evotion.app.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;

import gr.welrelin.evotion.AppTest;
import gr.welrelin.evotion.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class InfoDataActivityTest extends AppTest {

    @Test
    public void chosenItemPlaysItsVideo() {
        InfoDataActivity info = Robolectric.buildActivity(InfoDataActivity.class).setup().get();
        for (int item : new int[]{R.id.info_hearing_aid_care, R.id.info_noise_protection}) {
            View choice = info.findViewById(item);
            choice.performClick();
            VideoActivity video = Robolectric.buildActivity(VideoActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
            VideoView player = (VideoView) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);

            String name = choice.getTag().toString();
            // A non-zero identifier shows that the tag names a raw resource the app contains.
            assertNotEquals(0, app.getResources().getIdentifier(name, "raw", app.getPackageName()));
            assertEquals("android.resource://" + app.getPackageName() + "/raw/" + name, shadowOf(player).getVideoURIString());
            assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
        }
    }
}
