/*
 * Builds the general settings screen: an app bar whose back button is handed to the host activity,
 * and a notification section whose switch is bound to the CONTROL_NOTIFICATION_ENABLED preference.
 * Toggling the switch stores the new value in the shared PrefsRepository and then sends a local
 * broadcast with CornersService's status-changed action. Separately, all stored RoundableInfo
 * records are loaded off the main thread. The notification section is hidden when usage stats
 * access is granted and a non-general record is custom. The host must implement
 * OnAppBarBackButtonPressedListener: onAttach enforces this and onDetach clears it.
 */
package com.tools.bucket.lab.roundscreencorners.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selririo.gummybutton.GummyButton;
import com.selririo.preferenceshelper.PreferencesHelper;
import com.tools.bucket.lab.roundscreencorners.R;
import com.tools.bucket.lab.roundscreencorners.data.PrefsRepository;
import com.tools.bucket.lab.roundscreencorners.listeners.OnAppBarBackButtonPressedListener;
import com.tools.bucket.lab.roundscreencorners.models.RoundableInfo;
import com.tools.bucket.lab.roundscreencorners.models.SettingsFragment;
import com.tools.bucket.lab.roundscreencorners.services.CornersService;
import com.tools.bucket.lab.roundscreencorners.utils.AnalyticsUtils;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import lab.bucket.tools.com.database_repository.DatabaseRepository;
import lab.bucket.tools.com.foregroundappchecker.utils.UsageStatsUtils;

/**
 * @brief Fragment with the general settings of the app, such as the control notification.
 */
public class GeneralSettingsFragment extends SettingsFragment {

    /**
     * Set in onAttach from the host context and cleared in onDetach, so the back button handler
     * can reach it only while the fragment is attached.
     */
    private OnAppBarBackButtonPressedListener onAppBarBackButtonPressedListener;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_general_settings, container, false);

        View appBarView = fragmentView.findViewById(R.id.app_bar);
        GummyButton appBarBackButton = appBarView.findViewById(R.id.app_bar_back_button);
        appBarBackButton.setAction(new GummyButton.OnClickListener() {
            @Override
            public void onClick(MotionEvent event) {
                // Navigation is left to the activity; this fragment does not change the back stack
                // itself.
                onAppBarBackButtonPressedListener.onAppBarBackButtonPressed();
            }
        });
        TextView textView = appBarView.findViewById(R.id.app_bar_title);
        textView.setText(R.string.general_settings_button);

        final Context context = getContext();
        // This is the same singleton used elsewhere, so a value written here is what any other
        // PrefsRepository reader sees.
        final PreferencesHelper preferencesHelper = PrefsRepository.getInstance(context);

        final View notificationCategory = fragmentView.findViewById(R.id.notification_root);
        TextView titleNotificationCategory = notificationCategory.findViewById(R.id.options_category_title);
        titleNotificationCategory.setText(context.getString(R.string.settings_category_notifications_title));
        TextView descriptionNotificationCategory = notificationCategory.findViewById(R.id.options_category_description);
        descriptionNotificationCategory.setText(context.getString(R.string.settings_category_notifications_description));

        final View notificationOption = fragmentView.findViewById(R.id.notification_option);
        ImageView notificationOptionIcon = notificationOption.findViewById(R.id.boolean_option_icon);
        notificationOptionIcon.setImageResource(R.drawable.notification);
        TextView notificationOptionTitle = notificationOption.findViewById(R.id.boolean_option_title);
        notificationOptionTitle.setText(R.string.setting_notification);
        SwitchCompat notificationOptionSwitch = notificationOption.findViewById(R.id.boolean_option_switch);
        // getValue returns an Object, and the cast relies on this key being registered with a
        // boolean default (true) in the PrefsRepository constructor.
        boolean checked = (Boolean) preferencesHelper.getValue(PrefsRepository.CONTROL_NOTIFICATION_ENABLED);
        // The stored state is applied before the listener is attached, so loading it does not
        // write the value back or send a broadcast.
        notificationOptionSwitch.setChecked(checked);
        notificationOptionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferencesHelper.setValue(PrefsRepository.CONTROL_NOTIFICATION_ENABLED, isChecked);
                // The value is stored before broadcasting, so receivers read the new state.
                Intent intent = new Intent(CornersService.MAIN_NOTIFICATION_STATUS_CHANGED_ACTION);
                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
            }
        });

        // The notification option is hidden while individual app settings are in effect
        DatabaseRepository.getInstance(context)
                .getAll(RoundableInfo.class)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<RoundableInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(List<RoundableInfo> roundableInfos) {
                        // Permission is checked when the records arrive on the main thread, not
                        // when the query was started.
                        boolean isUsageStatsEnabled = UsageStatsUtils.isUserStatsPermissionEnabled(context);
                        boolean userSoughtForIndividualAppBehaviour = false;
                        // Without usage stats access the loop is skipped and the flag stays false,
                        // so the section is shown whatever records are stored.
                        if (isUsageStatsEnabled) {
                            for (RoundableInfo roundableInfo : roundableInfos) {
                                // The GENERAL_IDENTIFIER record never counts, even when custom.
                                // For example, records [GENERAL custom, A not custom] leave the
                                // flag false. Adding B custom sets it to true and ends the scan at
                                // B.
                                if (!roundableInfo.identifier.equals(RoundableInfo.GENERAL_IDENTIFIER)
                                        && roundableInfo.isCustom) {
                                    userSoughtForIndividualAppBehaviour = true;
                                    break;
                                }
                            }
                        }
                        // The category header and its option row always change together, so the
                        // header never appears without its switch.
                        if (isUsageStatsEnabled && userSoughtForIndividualAppBehaviour) {
                            notificationCategory.setVisibility(View.GONE);
                            notificationOption.setVisibility(View.GONE);
                        } else {
                            notificationCategory.setVisibility(View.VISIBLE);
                            notificationOption.setVisibility(View.VISIBLE);
                        }
                    }

                    // On failure neither branch above runs, so both views keep the visibility they
                    // were inflated with.
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });

        return fragmentView;
    }

    /**
     * Called when the fragment becomes visible to the user.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The screen is reported under the runtime class's simple name on every resume, not only
        // the first.
        AnalyticsUtils.getInstance().sendScreen(getClass().getSimpleName());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that cannot take back presses fails here on attach, not later on the first click.
        if (context instanceof OnAppBarBackButtonPressedListener) {
            onAppBarBackButtonPressedListener = (OnAppBarBackButtonPressedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnAppBarBackButtonPressedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment keeps no reference to the activity.
        onAppBarBackButtonPressedListener = null;
    }
}
