/*
 * First onboarding intro page: it shows fragment_onboarding_intro_1 and, when its button is
 * pressed, calls onboarding1IntroNextClicked on the host, which must implement the nested
 * listener.
 */
package com.tools.bucket.lab.roundscreencorners.fragments;

import com.tools.bucket.lab.roundscreencorners.R;

/**
 * First intro page; its button moves on to the second one.
 */
public class OnboardingIntroFragment1 extends OnboardingPageFragment<OnboardingIntroFragment1.OnFragmentInteractionListener> {

    public OnboardingIntroFragment1() {
        super(R.layout.fragment_onboarding_intro_1, OnFragmentInteractionListener.class);
    }

    @Override
    void onButtonClicked(OnFragmentInteractionListener listener) {
        // The base class passes in the host, already cast to this listener.
        listener.onboarding1IntroNextClicked();
    }

    public interface OnFragmentInteractionListener {
        void onboarding1IntroNextClicked();
    }
}
