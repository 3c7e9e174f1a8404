/*
 * Settings screen for the font size theme and for the event duration, which is stored in minutes
 * on the seek bar and in milliseconds in SettingsData. The duration is read from Storage when the
 * screen opens, with a default of 15 minutes if no row exists. It is saved whenever the user
 * releases the seek bar. Choosing a font saves the theme in ThemePreferences and relaunches the
 * app from RegisterActivity in a cleared task, so that the new theme is applied on the next
 * onCreate.
 */
package gr.welrelin.evotion.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import gr.welrelin.evotion.R;
import gr.welrelin.evotion.app.Config;
import gr.welrelin.evotion.entity.SettingsData;
import gr.welrelin.evotion.font.AppTheme;
import gr.welrelin.evotion.font.ThemeApplyUtil;
import gr.welrelin.evotion.font.ThemePreferences;
import gr.welrelin.evotion.util.Storage;

import java.util.List;

public class SettingsActivity extends AppCompatActivity  implements View.OnClickListener  {

    private ThemePreferences mPrefs;
    /**
     * Event duration in minutes as shown to the user; it is converted to milliseconds only when it
     * is saved.
     */
    int progressChangedValue = 1;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeApplyUtil.applyPreviouslySelectedTheme(this);
        setContentView(R.layout.activity_settings);

        setupToolbar();
        mPrefs = new ThemePreferences(getApplicationContext());

        SeekBar eventTimeSeeekBar= findViewById(R.id.event_time_conf);
        final TextView text_seekbar = findViewById(R.id.current_duration);

        ImageView fontNormal = findViewById(R.id.font_normal);
        ImageView fontBig = findViewById(R.id.font_big);
        fontNormal.setOnClickListener(this);
        fontBig.setOnClickListener(this);

        //Apply previous settings
        if(ThemeApplyUtil.isCurrentThemeBig(getApplicationContext())){
            fontBig.setSelected(true);
        }else{
            fontNormal.setSelected(true);
        }

        //Retrieve previous values from db
        List<SettingsData> settingsDataRows = Storage.getInstance().load(SettingsData.class);
        if(settingsDataRows.isEmpty()){
            // With no stored row, this is 900000 / 60000 = 15 minutes, the same default that
            // RegisterActivity inserts.
            progressChangedValue = Config.HearingAid.TTS_NIHL_EPISODE_RECORDING_STOPS_AFTER_MILLIS / 60000;
        }else{
            // Only the first row is read, and integer division drops any part of a minute, so a
            // stored 930000 ms shows as 15.
            progressChangedValue = settingsDataRows.get(0).eventDuration /60000;
        }

        // The bar counts from one minute, as its listener reads it
        eventTimeSeeekBar.setProgress(progressChangedValue - 1);
        text_seekbar.setText(String.valueOf(progressChangedValue));
        eventTimeSeeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //Offset by one so the duration never reaches zero
                progressChangedValue = progress + 1;
                text_seekbar.setText(progressChangedValue + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The value is converted back to milliseconds, so 15 minutes becomes 15 * 60 *
                // 1000 = 900000. The save happens once per drag, on release, not on every progress
                // step.
                SettingsData data = new SettingsData(1L, progressChangedValue * 60 * 1000);
                Storage.getInstance().update(data);
                Toast.makeText(getApplicationContext(), "Current event duration is " + progressChangedValue + " minutes."  , Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Settings");
    }
    /**
     * We need to restart the activity after theme change to apply it
     */
    private void restartActivity() {
        // The app is relaunched from RegisterActivity rather than this screen. RegisterActivity
        // applies the saved theme and forwards a registered device to MainActivity.
        Intent intent = new Intent(getApplicationContext(),
                RegisterActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity in the task, so none of them
        // keeps showing the old theme.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.font_big:
                // The theme is stored before the restart, because the restarted activities read it
                // in their onCreate.
                mPrefs.putSelectedTheme(AppTheme.THEME_BIG);
                restartActivity();
                break;
            case R.id.font_normal:
                mPrefs.putSelectedTheme(AppTheme.THEME_NORMAL);
                restartActivity();
                break;
        }
    }
}
