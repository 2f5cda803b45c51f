package com.tools.bucket.lab.roundscreencorners.dialogs.rating;

import android.content.Context;
import android.content.SharedPreferences;

import static com.tools.bucket.lab.roundscreencorners.dialogs.rating.utils.Const.SHARED_PREFERENCES;
import static com.tools.bucket.lab.roundscreencorners.dialogs.rating.utils.Const.SHARED_PREFERENCES_SHOW;

/**
 * @brief Handles whether the app rater dialog should be shown.
 */
public class ConditionManager {

    private final Context context;

    public ConditionManager(Context context) {
        this.context = context;
    }

    /**
     * Return a variable boolean that determines if the DialogReminder must be shown on the screen.
     * @return boolean
     */
    public boolean showDialog() {
        // The default of true means the dialog shows until dontShowDialogAgain() has been called.
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getBoolean(SHARED_PREFERENCES_SHOW, true);
    }

    /**
     * Stores that the dialog must not be shown again.
     */
    public void dontShowDialogAgain() {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // apply() writes to disk in the background, but the in-memory value changes at once, so
        // showDialog() returns false right after.
        editor.putBoolean(SHARED_PREFERENCES_SHOW, false).apply();
    }
}
