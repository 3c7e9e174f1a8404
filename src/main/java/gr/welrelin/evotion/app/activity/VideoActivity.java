/*
 * Plays the information video res/raw/<fileName> that InfoDataActivity chose, with media controls.
 */
package gr.welrelin.evotion.app.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import gr.welrelin.evotion.font.ThemeApplyUtil;

public class VideoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeApplyUtil.applyPreviouslySelectedTheme(this);
        // The view is created in code, so no layout file is involved.
        VideoView videoView = new VideoView(this);
        setContentView(videoView);

        MediaController mediaController = new MediaController(this);
        // Anchoring places the controls over the video view.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        // The fileName extra is the raw resource's entry name, without extension, resolved under
        // this app's package.
        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/raw/" + getIntent().getStringExtra("fileName")));
        // Playback starts as soon as the activity is created.
        videoView.start();
    }
}
