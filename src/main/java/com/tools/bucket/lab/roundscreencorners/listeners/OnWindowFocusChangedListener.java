package com.tools.bucket.lab.roundscreencorners.listeners;

/**
 * This interface must be implemented by every fragment or activity that needs to expose the onWindowFocusChange callback
 */

public interface OnWindowFocusChangedListener {
    /**
     * SettingsFragment acts only when hasFocus is true.
     */
    void onWindowFocusChanged(boolean hasFocus);
}
