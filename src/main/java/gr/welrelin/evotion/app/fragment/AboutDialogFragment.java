/*
 * Shows an alert dialog titled with the powered_by string and holding the link_view layout, whose
 * serial-number text shows App.getDeviceId_2(). Tapping that text copies the value to the
 * clipboard under the label "Mobile SN" and shows a short toast. The dialog is built in
 * onCreateDialog, and its views are looked up and styled in onStart, after the framework has
 * created the dialog.
 */
package gr.welrelin.evotion.app.fragment;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import gr.welrelin.evotion.R;
import gr.welrelin.evotion.app.App;
import gr.welrelin.evotion.util.Elvis;

public final class AboutDialogFragment extends AppCompatDialogFragment
{
    public static AboutDialogFragment newInstance()
    {
        AboutDialogFragment fragmentDialog = new AboutDialogFragment();
        Bundle bundle = new Bundle();

        fragmentDialog.setArguments(bundle);
        return fragmentDialog;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.link_view, null);

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.powered_by)
                .setPositiveButton(android.R.string.ok, null).create();

        alertDialog.setView(view);

        return alertDialog;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The dialog's views can only be found once it has been created, which is why this lookup
        // waits for onStart rather than onCreateDialog; alertTitle is the title view of the
        // support AlertDialog.
        TextView titleView = getDialog().findViewById(R.id.alertTitle);
        // Twenty is taken in scaled pixels, the TextView default unit.
        titleView.setTextSize(20);

        TextView snTextView = getDialog().findViewById(R.id.serial_number);

        snTextView.setText(App.getDeviceId_2());
        snTextView.setOnClickListener(v ->
        {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Mobile SN", App.getDeviceId_2());
            clipboard.setPrimaryClip(clip);

            Toast.makeText(getActivity().getApplicationContext(), "Your serial number is copied.", Toast.LENGTH_SHORT).show();
        });

        Elvis.of(getDialog())
                .next(Dialog::getWindow)
                .ifPresent(window -> window.setWindowAnimations(R.style.myDialogAnimations));
    }
}
