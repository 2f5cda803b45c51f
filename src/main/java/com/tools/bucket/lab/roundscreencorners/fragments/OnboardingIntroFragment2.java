/*
 * Second onboarding intro page: it shows fragment_onboarding_intro_2 and, on a button press, calls
 * onboarding2IntroNextClicked on the host, which must implement the nested listener.
 */
package com.tools.bucket.lab.roundscreencorners.fragments;

import com.tools.bucket.lab.roundscreencorners.R;

/**
 * Second intro page; its button ends the intro.
 */
public class OnboardingIntroFragment2 extends OnboardingPageFragment<OnboardingIntroFragment2.OnFragmentInteractionListener> {

    public OnboardingIntroFragment2() {
        super(R.layout.fragment_onboarding_intro_2, OnFragmentInteractionListener.class);
    }

    @Override
    void onButtonClicked(OnFragmentInteractionListener listener) {
        listener.onboarding2IntroNextClicked();
    }

    public interface OnFragmentInteractionListener {
        void onboarding2IntroNextClicked();
    }
}
