package gr.welrelin.evotion.app.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import gr.welrelin.evotion.R;
import gr.welrelin.evotion.hearingAids.TTSNIHLEpisodeRecorderService;

/**
 * Asks the user, after a press of the panic button, whether to record an episode; yes starts the
 * recorder with the type of an episode the user started, apart from the TTS and PTS ones.
 */
public final class EpisodeRecordDialogFragment extends AppCompatDialogFragment
{
    public static final String USER_EPISODE = "USER";

    public static EpisodeRecordDialogFragment newInstance()
    {
        EpisodeRecordDialogFragment fragmentDialog = new EpisodeRecordDialogFragment();
        fragmentDialog.setArguments(new Bundle());
        return fragmentDialog;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.episode_title)
                .setMessage(R.string.episode_message)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    Intent recorderIntent = new Intent(getActivity(), TTSNIHLEpisodeRecorderService.class);
                    recorderIntent.putExtra("type", USER_EPISODE);
                    getActivity().startService(recorderIntent);
                })
                .setNegativeButton(R.string.no, null).create();
    }
}
