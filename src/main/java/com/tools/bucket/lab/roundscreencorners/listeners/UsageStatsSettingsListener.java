/*
 * Callbacks from the onboarding usage-stats screen to its host, one per button.
 */
package com.tools.bucket.lab.roundscreencorners.listeners;

public interface UsageStatsSettingsListener {
    void onUsageStatsNotNowClicked();
    void onUsageStatsOpenClicked();
}
