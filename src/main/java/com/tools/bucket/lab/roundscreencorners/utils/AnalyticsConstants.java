/*
 * Holds the string keys used for analytics events, grouped as actions, labels and categories. Each
 * value spells out its own constant name, so if a constant is renamed its value must be edited as
 * well for the two to keep matching.
 */
package com.tools.bucket.lab.roundscreencorners.utils;

public class AnalyticsConstants {

    public static final String ACTION_OVERLAY_SETTING_ENABLED = "ACTION_OVERLAY_SETTING_ENABLED";
    public static final String LABEL_OVERLAY_SETTING_ENABLED_AUTO = "LABEL_OVERLAY_SETTING_ENABLED_AUTO";
    public static final String LABEL_OVERLAY_SETTING_ENABLED_MANUAL = "LABEL_OVERLAY_SETTING_ENABLED_MANUAL";
    public static final String CATEGORY_OVERLAY_SETTING_ENABLED = "CATEGORY_OVERLAY_SETTING_ENABLED";
    public static final String CATEGORY_USAGE_STATS_ENABLED = "CATEGORY_USAGE_STATS_ENABLED";
    public static final String CATEGORY_NOTIFICATION_CORNERS_TOGGLE_CLICKED = "CATEGORY_NOTIFICATION_CORNERS_TOGGLE_CLICKED";
}
