/*
 * Base for onboarding pages with a single button. The subclass supplies a layout and a listener
 * interface, onAttach checks the host against that interface and casts it, and onCreateView wires
 * the layout's button to onButtonClicked. onResume reports the page as a screen under the
 * subclass's simple name.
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
import com.tools.bucket.lab.roundscreencorners.utils.AnalyticsUtils;

/**
 * An onboarding page with one button, whose press is handed to the host through the page's own
 * listener. The host must implement that listener, otherwise attaching throws.
 */
abstract class OnboardingPageFragment<L> extends Fragment {

    private final int layoutId;
    /**
     * Kept as a Class object, because the type check in onAttach has to happen at run time, where
     * L itself is erased.
     */
    private final Class<L> listenerType;

    /**
     * Set in onAttach and cleared in onDetach.
     */
    private L mListener;

    OnboardingPageFragment(int layoutId, Class<L> listenerType) {
        this.layoutId = layoutId;
        this.listenerType = listenerType;
    }

    abstract void onButtonClicked(L listener);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(layoutId, container, false);

        // Every page layout must contain a GummyButton with this id, or setAction throws on null.
        GummyButton button = view.findViewById(R.id.onboarding_button_1);
        button.setAction(new GummyButton.OnClickListener() {
            @Override
            public void onClick(MotionEvent motionEvent) {
                // mListener is read when the button is released, not when the view is built.
                onButtonClicked(mListener);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getClass gives the concrete page, so each subclass is reported under its own name, e.g.
        // OnboardingIntroFragment1.
        AnalyticsUtils.getInstance().sendScreen(getClass().getSimpleName());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (listenerType.isInstance(context)) {
            mListener = listenerType.cast(context);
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
