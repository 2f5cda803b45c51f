/*
 * Builds and posts the minimum-priority main notification. It shows whether corners are on and
 * carries one play/pause action that broadcasts to NotificationPlayPauseBroadcastReceiver. The
 * constructor creates the broadcast PendingIntent and the big-text style once. Each
 * updateNotification call builds a fresh builder, rewrites the action's icon and title for the
 * state, posts under MAIN_NOTIFICATION_ID and returns the Notification. removeNotification cancels
 * that same id.
 */
package com.tools.bucket.lab.roundscreencorners.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.tools.bucket.lab.roundscreencorners.R;
import com.tools.bucket.lab.roundscreencorners.broadcast_receivers.NotificationPlayPauseBroadcastReceiver;
import com.tools.bucket.lab.roundscreencorners.models.RoundableInfo;

public class MainNotificationHelper {

    public static final int MAIN_NOTIFICATION_ID = 1;
    private RoundableInfo defaultRoundableInfo = new RoundableInfo();
    private Context context;
    private NotificationManagerCompat mNotificationManager;
    private NotificationCompat.Builder mNotifyBuilder;
    private NotificationCompat.BigTextStyle bigTextStyle;

    private PendingIntent pendingSwitchIntent;

    public MainNotificationHelper(Context context) {
        this.context = context.getApplicationContext();
        defaultRoundableInfo.identifier = RoundableInfo.GENERAL_IDENTIFIER;
        mNotificationManager = NotificationManagerCompat.from(context);


        Intent switchIntentPlay = new Intent(context, NotificationPlayPauseBroadcastReceiver.class);

        // Request code 0 and flags 0 mean an equal intent reuses any existing PendingIntent, so
        // every update's button sends the same broadcast.
        pendingSwitchIntent = PendingIntent.getBroadcast(context, 0, switchIntentPlay, 0);

        bigTextStyle = new NotificationCompat.BigTextStyle()
                .bigText(context.getString(R.string.notification_main_title));
    }

    public Notification updateNotification(boolean areCornersEnabled) {

        mNotifyBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.all_corners_setting)
                .setContentTitle(context.getString(R.string.notification_main_title))
                .setContentText(context.getString(R.string.notification_main_text))
                .setColor(Color.BLACK)
                .addAction(R.drawable.play, context.getString(R.string.notification_main_status_enabled), pendingSwitchIntent)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setShowWhen(false)
                .setStyle(bigTextStyle);

        String textButtonDeactivated;
        String mainTitle;
        int iconButtonCorners;

        // Enabled: the body shows the enabled status and the button offers disabling with the
        // pause icon. Disabled: the body shows the disabled message and the button offers enabling
        // with the play icon.
        if (areCornersEnabled) {
            mainTitle = context.getString(R.string.notification_main_status_enabled);
            textButtonDeactivated = context.getString(R.string.notification_main_status_disable);
            iconButtonCorners = R.drawable.pause;
        } else {
            mainTitle = context.getString((R.string.dialog_corners_status_changed_body_disabled));
            textButtonDeactivated = context.getString(R.string.notification_main_status_enable);
            iconButtonCorners = R.drawable.play;
        }

        // The style object is shared across updates and already attached to the builder, so
        // changing its text here sets what this build shows.
        bigTextStyle.bigText(mainTitle);
        // Edits the action in place through the builder's mActions list. build() runs afterwards,
        // so it picks up the new icon and title.
        NotificationCompat.Action action = mNotifyBuilder.mActions.get(0);
        action.icon = iconButtonCorners;
        action.title = textButtonDeactivated;


        Notification notification = mNotifyBuilder.build();
        // Posting with the fixed id replaces the previous main notification instead of adding
        // another.
        mNotificationManager.notify(MAIN_NOTIFICATION_ID, notification);

        return notification;
    }

    public void removeNotification() {
        mNotificationManager.cancel(MAIN_NOTIFICATION_ID);
    }

}
