package com.tools.bucket.lab.roundscreencorners.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.selririo.gummybutton.GummyButton;
import com.tools.bucket.lab.roundscreencorners.R;
import com.tools.bucket.lab.roundscreencorners.listeners.UsageStatsSettingsListener;
import com.tools.bucket.lab.roundscreencorners.utils.AnalyticsUtils;

/**
 * @brief Fragment that displays the dialog which interacts with the user in order to allow the functionality for
 * the usage stats access in the Android system.
 */
public class UsageStatsDialogFragment extends DialogFragment {

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private UsageStatsSettingsListener mListener;

    /**
     * Builds the full screen dialog and wires its buttons.
     * @param savedInstanceState The previously saved state of the fragment, if any.
     * @return a dialog element that can be shown inside the application.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflating with a null parent discards the root's XML layout params, so they are set
        // explicitly on the next line.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_usage_stats, null, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Dialog dialog = new Dialog(getActivity());
        // Window features must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // getWindow() can return null, so all window styling is skipped in that case.
        if (dialog.getWindow() != null) {
            // The transparent background drops the default dialog frame, so only the layout's own
            // background shows.
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            // Called after setContentView so the window fills the screen instead of wrapping its
            // content.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);

            // setStatusBarColor exists from API 21 on. It only takes effect with
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                dialog.getWindow().setStatusBarColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
            }
        }

        GummyButton enableUsageStatsButton = view.findViewById(R.id.enable_usage_stats_button);
        enableUsageStatsButton.setAction(new GummyButton.OnClickListener() {
            @Override
            public void onClick(MotionEvent event) {
                // The host is notified before the dialog is dismissed.
                mListener.onUsageStatsOpenClicked();
                dismiss();
            }
        });
        GummyButton cancelButton = view.findViewById(R.id.cancel_button);
        cancelButton.setAction(new GummyButton.OnClickListener() {
            @Override
            public void onClick(MotionEvent event) {
                mListener.onUsageStatsNotNowClicked();
                dismiss();
            }
        });

        return dialog;
    }

    /**
     * Called when the user is visualizing the dialog in the screen of a device.
     */
    @Override
    public void onResume() {
        super.onResume();
        AnalyticsUtils.getInstance().sendScreen(getClass().getSimpleName());
    }

    /**
     * Executed when the fragment is attached; keeps the hosting context as the listener.
     * @param context The context the fragment is attached to, which must implement UsageStatsSettingsListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting context must implement the listener, otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof UsageStatsSettingsListener) {
            mListener = (UsageStatsSettingsListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Executed when the fragment is detached; clears the listener reference.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
