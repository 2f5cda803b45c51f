/*
 * Builds and shows a star rating prompt. StarBuilder gathers the settings, and show asks
 * ConditionManager whether to prompt, then puts a five-star bar in an AlertDialog. A tap on the
 * bar closes the dialog and hands the rounded rating to onRated, which opens the store page or a
 * mail draft. For a high enough rating it also stops further prompts, just as the never button
 * does, while the later button only closes the dialog.
 */
package com.tools.bucket.lab.roundscreencorners.dialogs.rating;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import com.tools.bucket.lab.roundscreencorners.R;
import com.tools.bucket.lab.roundscreencorners.dialogs.rating.utils.Const;

/**
 * @brief Star rating dialog. A rating of at least the minimum number of stars opens the store
 * page and stops further prompts; a lower one opens an e-mail to the developer.
 */
public class AppRater {

    /**
     * Fluent builder: each setter returns this, and nothing appears until show is called.
     */
    public static class StarBuilder {

        private final Context context;
        private final String packageName;
        private final ConditionManager conditionManager;
        /**
         * Ratings at or above this count as good. For example, with a minimum of 4, ratings of 4
         * and 5 open the store, while 1 to 3 open mail.
         */
        private int minimumNumberOfStars = Const.DEFAULT_MINIMUM_NUMBER_OF_STARS;
        private String email;
        private String neverButtonText;

        public StarBuilder(Context context, String packageName) {
            this.context = context;
            this.packageName = packageName;
            // Consulted by show to decide whether the prompt may appear, and told when the user
            // rates well or chooses never.
            this.conditionManager = new ConditionManager(context);
        }

        /**
         * Resets only the star threshold and the never label. The package name and email keep
         * their values.
         */
        public StarBuilder defaultSettings() {
            minimumNumberOfStars = Const.DEFAULT_MINIMUM_NUMBER_OF_STARS;
            neverButtonText = null;
            return this;
        }

        public StarBuilder minimumNumberOfStars(int minimumNumberOfStars) {
            this.minimumNumberOfStars = minimumNumberOfStars;
            return this;
        }

        public StarBuilder email(String email) {
            this.email = email;
            return this;
        }

        /**
         * A null text keeps the default label of the never button.
         */
        public StarBuilder neverButton(String text) {
            this.neverButtonText = text;
            return this;
        }

        /**
         * Shows nothing once the user has rated or chosen never.
         */
        public void show() {
            if (!conditionManager.showDialog()) {
                return;
            }
            RatingBar ratingBar = new RatingBar(context);
            ratingBar.setNumStars(5);
            // With a step of 1 the rating is always a whole number of stars, so Math.round in the
            // listener only turns the float into an int, e.g. 4.0 becomes 4.
            ratingBar.setStepSize(1);
            // The dialog stretches its view; the frame keeps the bar at the width of its 5 stars.
            FrameLayout frame = new FrameLayout(context);
            frame.addView(ratingBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));

            final AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.rate_dialog_title)
                    .setMessage(R.string.rate_dialog_message)
                    .setView(frame)
                    .setNegativeButton(R.string.rate_dialog_later, null)
                    .setNeutralButton(neverButtonText != null ? neverButtonText
                            : context.getString(R.string.rate_dialog_never), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            conditionManager.dontShowDialogAgain();
                        }
                    })
                    .create();

            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // fromUser is false for changes made from code, so only a real tap closes the
                    // dialog and acts on the rating.
                    if (fromUser) {
                        dialog.dismiss();
                        onRated(Math.round(rating));
                    }
                }
            });
            dialog.show();
        }

        private void onRated(int stars) {
            Intent intent;
            if (stars >= minimumNumberOfStars) {
                // A good rating ends the prompts before the store is opened, so this holds even
                // when no app can open the link.
                conditionManager.dontShowDialogAgain();
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            } else {
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
            }
            // startActivity throws when no installed app handles the intent, for example when
            // there is no store or mail app. The error is only logged, and the dialog stays
            // closed.
            try {
                context.startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
