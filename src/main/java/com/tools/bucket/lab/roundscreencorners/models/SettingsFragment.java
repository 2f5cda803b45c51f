/*
 * Base class for settings screens bound to one roundable identifier. newInstance creates a
 * subclass and stores the identifier in its arguments. Once the view exists, onViewCreated builds
 * a CornersSettingsHelper over the view_settings_root subtree and hands it the host listener. On
 * each resume, and on each gain of window focus, the helper reloads the model for that identifier.
 * The lifecycle order onAttach, onViewCreated, onResume guarantees the listener and helper exist
 * before the first reload; subclass layouts must contain view_settings_root.
 */
package com.tools.bucket.lab.roundscreencorners.models;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.tools.bucket.lab.roundscreencorners.R;
import com.tools.bucket.lab.roundscreencorners.listeners.OnWindowFocusChangedListener;
import com.tools.bucket.lab.roundscreencorners.utils.CornersSettingsHelper;

public abstract class SettingsFragment extends Fragment implements OnWindowFocusChangedListener {

    protected static final String ROUNDABLE_IDENTIFIER_KEY = "ROUNDABLE_IDENTIFIER_KEY";

    protected CornersSettingsHelper cornersSettingsHelper;

    private OnFragmentInteractionListener mListener;

    /**
     * Uses the type's public no-argument constructor by reflection; any failure, including a type
     * that is not a SettingsFragment (the cast is inside the try), returns null rather than
     * throwing.
     */
    public static <T> T newInstance(String roundableIdentifier, Class<T> type) {
        T fragment;
        try {
            fragment = type.newInstance();
            Bundle args = new Bundle();
            args.putString(ROUNDABLE_IDENTIFIER_KEY, roundableIdentifier);
            ((SettingsFragment) fragment).setArguments(args);
        } catch (Exception ex) {
            fragment = null;
        }

        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView returns the view produced by onCreateView, the same one passed in here.
        View viewSettingsRoot = getView().findViewById(R.id.view_settings_root);
        // onAttach has already run, so mListener is set when the helper receives it.
        cornersSettingsHelper = new CornersSettingsHelper(viewSettingsRoot, mListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateModelIfPossible();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only gaining focus triggers a reload; losing focus does nothing.
        if (hasFocus) {
            updateModelIfPossible();
        }
    }

    /**
     * Update the current settings model
     */
    private void updateModelIfPossible() {
        // Without arguments nothing is loaded; with them, cornersSettingsHelper must already
        // exist, which onViewCreated ensures before onResume.
        if (getArguments() != null) {
            String roundableIdentifier = getArguments().getString(ROUNDABLE_IDENTIFIER_KEY);
            cornersSettingsHelper.updateModel(roundableIdentifier);
        }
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
        /**
         * The host instance is handed to CornersSettingsHelper in onViewCreated.
         */
        void onModifiedRoundableSettings();
    }
}
