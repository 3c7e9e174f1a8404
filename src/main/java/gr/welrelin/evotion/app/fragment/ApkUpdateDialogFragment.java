/*
 * Shows a yes/no alert dialog in the host activity; yes starts ApkDownloadService, and no only
 * closes the dialog.
 */
package gr.welrelin.evotion.app.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import gr.welrelin.evotion.R;
import gr.welrelin.evotion.app.ApkDownloadService;

/**
 * Tells the user that a newer version is on the server and, on yes, downloads it.
 */
public final class ApkUpdateDialogFragment extends AppCompatDialogFragment
{
    /**
     * Use this factory rather than a constructor with arguments, since fragments are recreated
     * through their empty constructor.
     */
    public static ApkUpdateDialogFragment newInstance()
    {
        ApkUpdateDialogFragment fragmentDialog = new ApkUpdateDialogFragment();
        fragmentDialog.setArguments(new Bundle());
        return fragmentDialog;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The dialog is built on each call, including after recreation, from string resources
        // alone, so it needs no saved state.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.update_title)
                .setMessage(R.string.update_message)
                .setPositiveButton(R.string.yes, (dialog, which) ->
                        getActivity().startService(new Intent(getActivity(), ApkDownloadService.class)))
                .setNegativeButton(R.string.no, null).create();
    }
}
