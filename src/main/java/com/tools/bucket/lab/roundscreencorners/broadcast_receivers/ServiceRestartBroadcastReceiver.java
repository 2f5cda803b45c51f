/*
 * Starts CornersService from the application context on any broadcast, unless AppUtils reports it
 * is already running.
 */
package com.tools.bucket.lab.roundscreencorners.broadcast_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tools.bucket.lab.roundscreencorners.services.CornersService;
import com.tools.bucket.lab.roundscreencorners.utils.AppUtils;

public class ServiceRestartBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Skipping the start for a running service avoids sending it another start command.
        if(!AppUtils.isServiceRunning(context.getApplicationContext(), CornersService.class)) {
            Intent serviceIntent = new Intent(context, CornersService.class);
            context.getApplicationContext().startService(serviceIntent);
        }
    }
}
