/*
 * Builds the top-level menu screen. The shared app bar's back button is hidden and its title is
 * set to the app name. Four buttons are wired up. The general-settings and individual-settings
 * buttons forward to the host through OnFragmentInteractionListener. The rate button opens a
 * star-rating dialog, and a fourth opens a Facebook page through AppUtils. The host is captured in
 * onAttach and released in onDetach, and attaching throws if it lacks the interface; a screen view
 * is reported on every resume.
 */
package com.tools.bucket.lab.roundscreencorners.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selririo.gummybutton.GummyButton;
import com.tools.bucket.lab.roundscreencorners.R;
import com.tools.bucket.lab.roundscreencorners.dialogs.rating.AppRater;
import com.tools.bucket.lab.roundscreencorners.utils.AnalyticsUtils;
import com.tools.bucket.lab.roundscreencorners.utils.AppUtils;

/**
 * A simple {@link Fragment} subclass.
 */
public class MainMenuFragment extends Fragment {

    public MainMenuFragment() {
        // Required empty public constructor
    }

    /**
     * Non-null only between onAttach and onDetach; both navigation buttons call through it.
     */
    private OnFragmentInteractionListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_main_menu, container,
                false);

        View appBarView = view.findViewById(R.id.app_bar);
        GummyButton appBarBackButton = appBarView.findViewById(R.id.app_bar_back_button);
        // The app bar layout always includes a back button; GONE removes it from layout so it
        // takes no space and cannot be tapped on this screen.
        appBarBackButton.setVisibility(View.GONE);
        TextView appBarTitle = appBarView.findViewById(R.id.app_bar_title);
        appBarTitle.setText(R.string.app_name);

        GummyButton generalSettingsButton = view.findViewById(R.id.general_settings_button);
        generalSettingsButton.setAction(new GummyButton.OnClickListener() {
            @Override
            public void onClick(MotionEvent motionEvent) {
                mListener.onGeneralSettingsButtonPressed();
            }
        });


        GummyButton individualSettingsButton = view.findViewById(R.id.individual_settings_button);
        individualSettingsButton.setAction(new GummyButton.OnClickListener() {
            @Override
            public void onClick(MotionEvent motionEvent) {
                    mListener.onIndividualSettingsButtonPressed();
            }
        });

        GummyButton rateButton = view.findViewById(R.id.rate_button);
        rateButton.setAction(new GummyButton.OnClickListener() {
            @Override
            public void onClick(MotionEvent motionEvent) {
                // A fresh rating dialog is built on every tap from the current context, keyed to
                // this app's own package name; the remaining builder options are interpreted by
                // AppRater.
                new AppRater.StarBuilder(getContext(), getContext().getPackageName())
                        .defaultSettings()
                        .minimumNumberOfStars(4)
                        .email("developer@mail.example")
                        .neverButton(null)
                        .show();
            }
        });

        GummyButton facebookPageButton = view.findViewById(R.id.facebook_page_button);
        facebookPageButton.setAction(new GummyButton.OnClickListener() {
            @Override
            public void onClick(MotionEvent motionEvent) {
                AppUtils.openFacebookPage(getContext(), "ExamplePage", "000000000000000");
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including returns from another screen or from the background, so
        // each return counts as a separate screen view named by the class's simple name.
        AnalyticsUtils.getInstance().sendScreen(getClass().getSimpleName());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing fast here means a host without the interface crashes at attach time instead of
        // on the first button tap.
        if (context instanceof MainMenuFragment.OnFragmentInteractionListener) {
            mListener = (MainMenuFragment.OnFragmentInteractionListener) context;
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

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Each method is invoked from the matching button's click action in onCreateView; the host
         * decides what the tap leads to.
         */
        void onIndividualSettingsButtonPressed();
        void onGeneralSettingsButtonPressed();
    }

}
