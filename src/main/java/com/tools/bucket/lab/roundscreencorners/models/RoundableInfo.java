/*
 * Persistent settings record for one rounding target, identified by a string that is either a
 * package name or one of the sentinel identifiers. It holds a master enable flag, a flag and
 * radius for each corner, and a color, all starting at the class defaults. _id is the storage key,
 * and iconDrawable is excluded from storage by @Ignore. equals compares every setting plus
 * identifier, name and icon but not _id; hashCode uses identifier alone, so equal records always
 * hash alike. copy overwrites every field except _id.
 */
package com.tools.bucket.lab.roundscreencorners.models;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import nl.qbusict.cupboard.annotation.Ignore;

/**
 * Class to store information about a certain instance of the view
 * It's stored in a database
 */
public class RoundableInfo {
    /**
     * Sentinel identifiers used in place of a package name; a newly constructed instance carries
     * NONE_IDENTIFIER until identifier is assigned.
     */
    public static final String GENERAL_IDENTIFIER = "General. No Package Name.";
    public static final String NONE_IDENTIFIER = "NONE. This is not a valid RoundableInfo";
    public static final int DEFAULT_CORNER_RADIUS = 20;
    public static final boolean DEFAULT_CORNER_ENABLED = true;
    public static final boolean DEFAULT_ENABLED = false;
    public static final int DEFAULT_COLOR = Color.BLACK;

    /**
     * Boxed so it can be null; equals ignores it and copy leaves it untouched.
     */
    public Long _id;
    public boolean isCustom = false;
    /**
     * Must stay non-null: equals and hashCode call methods on it and would throw
     * NullPointerException otherwise.
     */
    public String identifier = NONE_IDENTIFIER;

    public boolean areCornersEnabled = DEFAULT_CORNER_ENABLED;

    public boolean topLeftCornerEnabled = DEFAULT_CORNER_ENABLED;
    public int topLeftCornerRadius = DEFAULT_CORNER_RADIUS;

    public boolean topRightCornerEnabled = DEFAULT_CORNER_ENABLED;
    public int topRightCornerRadius = DEFAULT_CORNER_RADIUS;

    public boolean bottomLeftCornerEnabled = DEFAULT_CORNER_ENABLED;
    public int bottomLeftCornerRadius = DEFAULT_CORNER_RADIUS;

    public boolean bottomRightCornerEnabled = DEFAULT_CORNER_ENABLED;
    public int bottomRightCornerRadius = DEFAULT_CORNER_RADIUS;

    public int color = DEFAULT_COLOR;

    public String name;

    @Ignore
    public Drawable iconDrawable;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RoundableInfo that = (RoundableInfo) o;

        if (isCustom != that.isCustom || areCornersEnabled != that.areCornersEnabled
                || topLeftCornerEnabled != that.topLeftCornerEnabled
                || topLeftCornerRadius != that.topLeftCornerRadius
                || topRightCornerEnabled != that.topRightCornerEnabled
                || topRightCornerRadius != that.topRightCornerRadius
                || bottomLeftCornerEnabled != that.bottomLeftCornerEnabled
                || bottomLeftCornerRadius != that.bottomLeftCornerRadius
                || bottomRightCornerEnabled != that.bottomRightCornerEnabled
                || bottomRightCornerRadius != that.bottomRightCornerRadius
                || color != that.color) return false;

        // Identifier is compared after the cheap primitive checks.
        if (!identifier.equals(that.identifier)) return false;

        if (name != null ? !name.equals(that.name) : that.name != null) return false;

        // Drawable does not override equals, so icons match only when both records hold the same
        // Drawable object or both hold null.
        return iconDrawable != null ? iconDrawable.equals(that.iconDrawable) : that.iconDrawable == null;
    }

    @Override
    public int hashCode() {
        // Consistent with equals because equal records share an identifier; two records for the
        // same package with different radii hash alike yet are unequal.
        return identifier.hashCode();
    }

    /**
     * Copy function. Used to copy setting from another RoundableInfo instance
     * @param other The source RoundableInfo
     */
    public void copy(RoundableInfo other) {
        // Identifier and name are copied too, so this instance afterwards describes the same
        // target as other, while its own _id, and therefore its stored row, is kept; the icon is
        // shared by reference.
        isCustom = other.isCustom;
        areCornersEnabled = other.areCornersEnabled;
        topLeftCornerEnabled = other.topLeftCornerEnabled;
        topLeftCornerRadius = other.topLeftCornerRadius;
        topRightCornerEnabled = other.topRightCornerEnabled;
        topRightCornerRadius = other.topRightCornerRadius;
        bottomLeftCornerEnabled = other.bottomLeftCornerEnabled;
        bottomLeftCornerRadius = other.bottomLeftCornerRadius;
        bottomRightCornerEnabled = other.bottomRightCornerEnabled;
        bottomRightCornerRadius = other.bottomRightCornerRadius;
        color = other.color;
        identifier = other.identifier;
        name = other.name;
        iconDrawable = other.iconDrawable;
    }

}
