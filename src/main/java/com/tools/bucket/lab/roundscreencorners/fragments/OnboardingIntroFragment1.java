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
import com.tools.bucket.lab.roundscreencorners.utils.AnalyticsUtils;

/**
 * First intro page; its button moves on to the second one.
 */
public class OnboardingIntroFragment1 extends Fragment {

    public OnboardingIntroFragment1() {
        // Required empty public constructor
    }

    /**
     * Set in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_onboarding_intro_1, container,
                false);

        GummyButton button = (GummyButton) view.findViewById(R.id.onboarding_button_1);
        button.setAction(new GummyButton.OnClickListener() {
            @Override
            public void onClick(MotionEvent motionEvent) {
                mListener.onboarding1IntroNextClicked();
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
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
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

    public interface OnFragmentInteractionListener {
        void onboarding1IntroNextClicked();
    }
}
