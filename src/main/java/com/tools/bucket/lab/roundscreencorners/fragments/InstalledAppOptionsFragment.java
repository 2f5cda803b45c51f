/*
 * Shows the per-app settings screen for one installed package. It builds on SettingsFragment,
 * which sets up the corner controls. This class fills the app bar title, the icon and the
 * description from the package identifier stored in its arguments, using the PackageManager. The
 * app bar back button forwards to the hosting activity, which must implement
 * OnAppBarBackButtonPressedListener or attaching throws.
 */
package com.tools.bucket.lab.roundscreencorners.fragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selririo.gummybutton.GummyButton;
import com.tools.bucket.lab.roundscreencorners.R;
import com.tools.bucket.lab.roundscreencorners.listeners.OnAppBarBackButtonPressedListener;
import com.tools.bucket.lab.roundscreencorners.models.SettingsFragment;
import com.tools.bucket.lab.roundscreencorners.utils.AnalyticsUtils;
import com.tools.bucket.lab.roundscreencorners.utils.AppUtils;

public class InstalledAppOptionsFragment extends SettingsFragment {

    /**
     * Holds the hosting activity from onAttach until onDetach and is null outside that window; the
     * back button's click action calls through it.
     */
    private OnAppBarBackButtonPressedListener onAppBarBackButtonPressedListener;

    public InstalledAppOptionsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_installed_app_options,
                container, false);

        View appBarView = view.findViewById(R.id.app_bar);
        GummyButton appBarBackButton = appBarView.findViewById(R.id.app_bar_back_button);
        appBarBackButton.setAction(new GummyButton.OnClickListener() {
            @Override
            public void onClick(MotionEvent motionEvent) {
                onAppBarBackButtonPressedListener.onAppBarBackButtonPressed();
            }
        });
        TextView textView = appBarView.findViewById(R.id.app_bar_title);

        ImageView appIconImageView = view.findViewById(R.id.individual_setting_app_icon);
        TextView descriptionTextView = view.findViewById(R.id.individual_setting_description);

        // Arguments exist only when the fragment was created through SettingsFragment.newInstance;
        // without them the icon, title and description keep whatever the layout defines.
        if (getArguments() != null) {
            try {
                String roundableIdentifier = getArguments().getString(ROUNDABLE_IDENTIFIER_KEY);
                PackageManager packageManager = getContext().getPackageManager();
                // Throws NameNotFoundException when no package with this identifier is installed,
                // which skips the remaining steps, so the title and description are left unset.
                Drawable iconDrawable = packageManager.getApplicationIcon(roundableIdentifier);
                appIconImageView.setImageDrawable(iconDrawable);

                String appName = AppUtils.getAppNameFromPackage(getContext(), roundableIdentifier);

                // The string resource is a format pattern whose placeholder receives the app's
                // display name.
                String description = String.format(getContext().getString(R.string.installed_app_options_info), appName);
                descriptionTextView.setText(description);
                textView.setText(appName);
            } catch (PackageManager.NameNotFoundException ex) {
                ex.printStackTrace();
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsUtils.getInstance().sendScreen(getClass().getSimpleName());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checking here makes a host that does not implement the listener fail as soon as it
        // attaches, not on the first back tap.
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
        onAppBarBackButtonPressedListener = null;
    }
}
