/*
 * Onboarding step with two buttons, "not now" and "open", each forwarding its tap to the hosting
 * activity through UsageStatsSettingsListener. The host is captured in onAttach and released in
 * onDetach. Attaching throws when the host does not implement the listener. A screen view is
 * reported on every resume.
 */
package com.tools.bucket.lab.roundscreencorners.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.selririo.gummybutton.GummyButton;
import com.tools.bucket.lab.roundscreencorners.R;
import com.tools.bucket.lab.roundscreencorners.listeners.UsageStatsSettingsListener;
import com.tools.bucket.lab.roundscreencorners.utils.AnalyticsUtils;

/**
 * A simple {@link Fragment} subclass.
 */
public class OnboardingUsageStatsFragment extends Fragment {


    public OnboardingUsageStatsFragment() {
        // Required empty public constructor
    }

    /**
     * Non-null only between onAttach and onDetach; both button actions call through it.
     */
    private UsageStatsSettingsListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_onboarding_usage_stats, container,
                false);

        // The layout uses generic button ids, so which id maps to "not now" and which to "open" is
        // fixed only by this wiring.
        GummyButton notNowButton = view.findViewById(R.id.onboarding_button_1);
        notNowButton.setAction(new GummyButton.OnClickListener() {
            @Override
            public void onClick(MotionEvent motionEvent) {
                mListener.onUsageStatsNotNowClicked();
            }
        });

        GummyButton openButton = view.findViewById(R.id.onboarding_button_2);
        openButton.setAction(new GummyButton.OnClickListener() {
            @Override
            public void onClick(MotionEvent motionEvent) {
                mListener.onUsageStatsOpenClicked();
            }
        });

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
        // Checked at attach time so a wrong host fails immediately rather than when a button is
        // tapped.
        if (context instanceof UsageStatsSettingsListener) {
            mListener = (UsageStatsSettingsListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
