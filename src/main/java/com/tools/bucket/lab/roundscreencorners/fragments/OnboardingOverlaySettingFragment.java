package com.tools.bucket.lab.roundscreencorners.fragments;

import com.tools.bucket.lab.roundscreencorners.R;

/**
 * Onboarding page that asks for the overlay permission; its button opens the system setting.
 */
public class OnboardingOverlaySettingFragment extends OnboardingPageFragment<OnboardingOverlaySettingFragment.OnFragmentInteractionListener> {

    public OnboardingOverlaySettingFragment() {
        // Passing the interface lets the base page check and cast the host on attach.
        super(R.layout.fragment_onboarding_overlay_setting, OnFragmentInteractionListener.class);
    }

    @Override
    void onButtonClicked(OnFragmentInteractionListener listener) {
        listener.onboardingOverlaySettingsOpenClicked();
    }

    public interface OnFragmentInteractionListener {
        void onboardingOverlaySettingsOpenClicked();
    }
}
