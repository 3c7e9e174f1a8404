/*
 * Shows information material on a portrait-locked screen in the saved theme, with an up arrow and
 * a title, and opens VideoActivity for a chosen video.
 */
package gr.welrelin.evotion.app.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import gr.welrelin.evotion.R;
import gr.welrelin.evotion.font.ThemeApplyUtil;

public final class InfoDataActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated views use it.
        ThemeApplyUtil.applyPreviouslySelectedTheme(this);
        setContentView(R.layout.activity_information);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setupToolbar();

    }

    /**
     * Makes the layout's toolbar the action bar, which getSupportActionBar then returns for the up
     * arrow and title.
     */
    private void setupToolbar() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle("Information Material");
    }

    /**
     * Passes the clicked view's tag, as a string, to VideoActivity under the "fileName" extra.
     */
    public void videoShow(View v){
        Bundle bundle = new Bundle();
        bundle.putString("fileName",v.getTag().toString());
        Intent i = new Intent(this, VideoActivity.class);
        i.putExtras(bundle);
        startActivity(i);
    }

}
