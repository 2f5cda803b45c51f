/*
 * Confirmation dialog for leaving the app. The positive button forwards to the host's
 * onExitClicked, and the negative one only closes the dialog. The host context must implement the
 * listener or onAttach throws, and the listener is held only between attach and detach.
 */
package com.tools.bucket.lab.roundscreencorners.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.tools.bucket.lab.roundscreencorners.R;

/**
 * Asks whether to leave the app. Exit is handed to the host; the other button only closes the
 * dialog.
 */
public class ExitDialogFragment extends DialogFragment {

    private OnFragmentInteractionListener mListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.dialog_exit_message)
                .setPositiveButton(R.string.dialog_exit_positive_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only for the positive button. The dialog closes itself after the
                        // click, and the host decides what exiting does.
                        mListener.onExitClicked();
                    }
                })
                .setNegativeButton(R.string.dialog_exit_negative_button, null)
                .create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checked here, so a host without the listener fails as soon as the fragment attaches
        // rather than on the first click.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onExitClicked();
    }
}
