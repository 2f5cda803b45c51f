/*
 * Shows a dialog for a corners status passed as a boolean extra, after asking the system to close
 * its open dialogs. The activity lives only while that dialog is up: it finishes when the dialog
 * reports dismissal or when the activity is paused.
 */
package com.tools.bucket.lab.roundscreencorners.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tools.bucket.lab.roundscreencorners.R;
import com.tools.bucket.lab.roundscreencorners.dialogs.CornersStatusChangeDialog;

public class CornersStatusChangeActivity extends AppCompatActivity
        implements CornersStatusChangeDialog.OnFragmentInteractionListener {

    public static final String CORNERS_STATUS_KEY = "CORNERS_STATUS_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_corners_status_change);

        // Closes system dialogs first so they do not cover the dialog shown next.
        sendCloseSystemDialogs();
        handleIntent(getIntent());
    }

    private void sendCloseSystemDialogs() {
        Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        sendBroadcast(closeDialog);
    }

    /**
     * Without the CORNERS_STATUS_KEY extra no dialog is shown and the activity stays on its layout
     * until paused; a present but non-boolean value reads as false.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.containsKey(CORNERS_STATUS_KEY)) {
                    boolean status = bundle.getBoolean(CORNERS_STATUS_KEY, false);
                    CornersStatusChangeDialog.newInstance(status)
                            .show(getSupportFragmentManager(), CornersStatusChangeDialog.class.getSimpleName());
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }

    @Override
    public void onCornerStatusChangeDialogDismissed() {
        finish();
    }
}
