/*
 * Flips the general corners on/off setting whenever this receiver gets a broadcast. It reads the
 * RoundableInfo stored under a key taken from a general-identifier info's hashCode, or uses that
 * fresh info if nothing is stored. It then saves the flipped value under the same key. After a
 * successful save it sends a local update broadcast with CornersService's action, opens
 * CornersStatusChangeActivity with the new state and logs an analytics event. Errors in the read
 * or the save are dropped, so nothing after the failing step runs.
 */
package com.tools.bucket.lab.roundscreencorners.broadcast_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.tools.bucket.lab.roundscreencorners.activities.CornersStatusChangeActivity;
import com.tools.bucket.lab.roundscreencorners.models.RoundableInfo;
import com.tools.bucket.lab.roundscreencorners.services.CornersService;
import com.tools.bucket.lab.roundscreencorners.utils.AnalyticsConstants;
import com.tools.bucket.lab.roundscreencorners.utils.AnalyticsUtils;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import lab.bucket.tools.com.database_repository.DatabaseRepository;

public class NotificationPlayPauseBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        final RoundableInfo defaultRoundableInfo = new RoundableInfo();
        // The identifier is set before any hashCode call, so the read key and the written _id come
        // from the same object state.
        defaultRoundableInfo.identifier = RoundableInfo.GENERAL_IDENTIFIER;
        final DatabaseRepository databaseRepository = DatabaseRepository.getInstance(context.getApplicationContext());

        // With RxJava's first(default), the stored record is emitted, or the default info when the
        // source completes without one.
        databaseRepository.get(RoundableInfo.class, (long) defaultRoundableInfo.hashCode())
                .first(defaultRoundableInfo)
                .subscribe(new SingleObserver<RoundableInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {}

                    @Override
                    public void onSuccess(RoundableInfo roundableInfo) {
                        roundableInfo.areCornersEnabled = !roundableInfo.areCornersEnabled;
                        // Sets the key explicitly, so the save overwrites the record the read
                        // looks for, even when the fallback default was used.
                        roundableInfo._id = (long) defaultRoundableInfo.hashCode();

                        databaseRepository.put(roundableInfo).subscribe(new SingleObserver<RoundableInfo>() {
                            @Override
                            public void onSubscribe(Disposable d) { }

                            @Override
                            public void onSuccess(RoundableInfo roundableInfo) {
                                Intent updateIntent = new Intent(CornersService.UPDATE_ROUNDABLE_INFOS_LIST_ACTION);
                                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(updateIntent);
                                Intent activityIntent = new Intent(context, CornersStatusChangeActivity.class);
                                // NEW_TASK is needed to start an activity from a receiver context;
                                // with CLEAR_TASK it also clears any existing task, and NO_HISTORY
                                // keeps the screen off the back stack.
                                activityIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                Bundle bundle = new Bundle();
                                // Sends the value as returned by the save, which is the new,
                                // flipped state.
                                bundle.putBoolean(CornersStatusChangeActivity.CORNERS_STATUS_KEY, roundableInfo.areCornersEnabled);
                                activityIntent.putExtras(bundle);
                                context.startActivity(activityIntent);

                                AnalyticsUtils.getInstance().sendEvent(AnalyticsConstants.CATEGORY_NOTIFICATION_CORNERS_TOGGLE_CLICKED, "", "");
                            }

                            // A failed save skips the broadcast, the activity and the analytics
                            // event.
                            @Override
                            public void onError(Throwable e) { }
                        });
                    }

                    // A failed read means no toggle happens.
                    @Override
                    public void onError(Throwable e) { }
                });


    }
}
