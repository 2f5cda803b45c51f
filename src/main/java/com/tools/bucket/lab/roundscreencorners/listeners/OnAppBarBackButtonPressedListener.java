package com.tools.bucket.lab.roundscreencorners.listeners;

/**
 * To be implemented by activities that handle the app bar back button of their fragments
 */
public interface OnAppBarBackButtonPressedListener {
    /**
     * Called when a fragment's app bar back button is tapped.
     */
    void onAppBarBackButtonPressed();
}
