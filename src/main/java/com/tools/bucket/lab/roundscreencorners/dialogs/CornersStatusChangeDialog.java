/*
 * Dialog fragment that tells the user whether the corners were turned on or off, as chosen by the
 * flag given to newInstance, and calls back the hosting context once it closes. The host must
 * implement the nested listener, or attaching throws. The reference is dropped on detach, so no
 * callback reaches a detached host.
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
 * Tells whether the corners are now shown or hidden; the host is told when it is dismissed.
 */
public class CornersStatusChangeDialog extends DialogFragment {

    private static final String STATUS_KEY = "STATUS_KEY";

    private OnFragmentInteractionListener mListener;

    /**
     * The flag goes into the arguments rather than a field, so it survives the fragment being
     * recreated by the system.
     */
    public static CornersStatusChangeDialog newInstance(boolean status) {
        CornersStatusChangeDialog dialog = new CornersStatusChangeDialog();
        Bundle args = new Bundle();
        args.putBoolean(STATUS_KEY, status);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // true picks the enabled text and false the disabled one. A missing key reads as false.
        boolean status = getArguments().getBoolean(STATUS_KEY);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(status ? R.string.dialog_corners_status_changed_body_enabled
                        : R.string.dialog_corners_status_changed_body_disabled)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Skips the callback when the dialog is dismissed after onDetach has cleared the listener.
        if (mListener != null) {
            mListener.onCornerStatusChangeDialogDismissed();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        void onCornerStatusChangeDialogDismissed();
    }
}
