package gr.welrelin.evotion.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.SeekBar;
import android.widget.TextView;

import gr.welrelin.evotion.R;
import gr.welrelin.evotion.entity.SettingsData;
import gr.welrelin.evotion.util.Storage;

public class SettingsDialogFragment extends DialogFragment {

    @SuppressWarnings("WeakerAccess")
    public interface SettingsDialogFragmentListener {
        void onDialogSettingsClick(DialogFragment dialog, int progressChangedValue);
        void onDialogNegativeClick(DialogFragment dialog);
    }

    // Use this instance of the interface to deliver action events
    SettingsDialogFragmentListener mListener;

    int progressChangedValue = 1;

    public static SettingsDialogFragment newInstance() {
        SettingsDialogFragment settingsDialogFragment = new SettingsDialogFragment();
        Bundle args = new Bundle();
        settingsDialogFragment.setArguments(args);

        return settingsDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Pass null as the parent view because its going in the dialog layout
        final View view = getActivity().getLayoutInflater().inflate(R.layout.activity_settings, null);
        final SeekBar eventTimeSeeekBar = view.findViewById(R.id.event_time_conf);
        final TextView text_seekbar = view.findViewById(R.id.current_duration);

        // Stored duration is in milliseconds, shown in minutes
        progressChangedValue = Storage.getInstance().load(SettingsData.class)
                .get(0).eventDuration / 60000;

        // The bar counts from one minute, as its listener reads it
        eventTimeSeeekBar.setProgress(progressChangedValue - 1);

        text_seekbar.setText(String.valueOf(progressChangedValue));

        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                int val = (int) (eventTimeSeeekBar.getThumb().getBounds().exactCenterX());
                text_seekbar.setX(val);
            }
        });

        eventTimeSeeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progressChangedValue = progress + 1;
                int val = (int) (eventTimeSeeekBar.getThumb().getBounds().exactCenterX());
                text_seekbar.setText("" + progressChangedValue);
                text_seekbar.setX(val);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        builder.setView(view)
                .setTitle(R.string.settings_dialog_title)
                .setIcon(R.drawable.ic_error_black_18px)
                // Add action buttons
                .setPositiveButton(R.string.settings_positive_btn, (dialog, id) ->
                {
                    // Send the positive button event back to the host activity
                    mListener.onDialogSettingsClick(SettingsDialogFragment.this, progressChangedValue);
                })
                .setNegativeButton(R.string.settings_negative_btn, (dialog, id) ->
                {
                    // Send the negative button event back to the host activity
                    mListener.onDialogNegativeClick(SettingsDialogFragment.this);
                });

        return builder.create();
    }

    // Override the Fragment.onAttach() method to instantiate the SettingsDialogFragmentListener
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {

            // Instantiate the SettingsDialogFragmentListener so we can send events to the host
            mListener = (SettingsDialogFragmentListener) context;
        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement SettingsDialogFragmentListener.");
        }
    }
}
