/*
 * Handles alarms passed in by the scheduled-alarms library, which CornersApplication initialises
 * with this class. For the rate alarm id, it posts a high-priority notification built from a
 * custom layout. The notification dismisses itself when tapped and opens the app's store page. Any
 * other id does nothing.
 */
package com.tools.bucket.lab.roundscreencorners.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.RemoteViews;

import com.selririo.scheduled_alarms.utils.ScheduledAlarmsFactory;
import com.tools.bucket.lab.roundscreencorners.R;

public class CustomScheduledAlarmsFactory extends ScheduledAlarmsFactory {

    public static final int ALARM_ID_RATE = 0;


    @Override
    public void onAlarmReceived(Context context, int alarmId) {
        if (alarmId == ALARM_ID_RATE) {
            // Instances
            NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(context);
            RemoteViews mainNotificationView = new RemoteViews(context.getPackageName(), R.layout.notification_rate);

            //Build
            NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.all_corners_setting)
                    .setContent(mainNotificationView)
                    .setOngoing(false)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH);


            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);


            // FLAG_ONE_SHOT lets this PendingIntent be sent only once, which fits a notification
            // that auto-cancels on tap.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            mNotifyBuilder.setContentIntent(pendingIntent);

            // Id 0 keeps this notification apart from the main notification, which uses id 1. A
            // later rate alarm replaces the earlier rate notification rather than adding a second
            // one.
            mNotificationManager.notify(0, mNotifyBuilder.build());
        }

    }


}
