/*
 * Opens the rating dialog from the main menu and checks where each outcome leads. Four stars opens
 * the store details page for this package and stops further prompts. Three stars starts an email,
 * and prompts continue until the neutral button is used. A page button opens its app link when
 * something resolves it, or else the web address. The fixed screen qualifiers give the rating bar
 * a known size and density before it is touched.
 */
package com.tools.bucket.lab.roundscreencorners;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.RatingBar;

import com.tools.bucket.lab.roundscreencorners.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static com.tools.bucket.lab.roundscreencorners.GeneralSettingsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RatingTest extends AppTestBase {

    private MainActivity activity;

    @Before
    public void openMainMenu() {
        activity = launchOnMainMenu(true);
    }

    /**
     * Resetting first clears the last shown dialog, so a null return means the tap showed no
     * dialog at all rather than an earlier one.
     */
    private AlertDialog openRater() {
        ShadowDialog.reset();
        tap(activity.findViewById(R.id.rate_button));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Touches the middle of the given drawn star, as a finger would. */
    private static void rate(AlertDialog dialog, int stars) {
        RatingBar bar = find(dialog.getWindow().getDecorView(), RatingBar.class);
        int starWidth = bar.getProgressDrawable().getIntrinsicWidth();
        // The x position is the left padding plus stars - 0.5 star widths. For 4 stars of width w,
        // that is 3.5w past the padding, the middle of the fourth star.
        touch(bar, bar.getPaddingLeft() + starWidth * (stars - 0.5f), bar.getHeight() / 2f);
    }

    @Test
    public void enoughStarsOpenTheStorePageAndStopThePrompts() {
        AlertDialog dialog = openRater();
        rate(dialog, 4);
        // A rating of 4 counts as enough; the 3-star test shows the other branch.
        assertFalse(dialog.isShowing());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=" + app().getPackageName()), store.getData());
        assertNull(openRater());
    }

    @Test
    public void fewerStarsOpenAnEmailAndTheNeverButtonStopsThePrompts() {
        rate(openRater(), 3);
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals(Uri.parse("mailto:developer@mail.example"), email.getData());

        // Still asked after a low rating, until the user says never.
        AlertDialog dialog = openRater();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertNull(openRater());
    }

    @Test
    public void facebookButtonOpensTheAppLinkOrElseTheWebPage() {
        // With activity checks on, starting an intent that nothing resolves fails. First only the
        // web address resolves, so it is opened. Once the app link also resolves, the button opens
        // the app link instead. browser() is a minimal ResolveInfo that makes either intent
        // resolvable.
        shadowOf(app()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExamplePage"));
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(web, browser());
        tap(activity.findViewById(R.id.facebook_page_button));
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());

        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(page, browser());
        tap(activity.findViewById(R.id.facebook_page_button));
        assertEquals(page.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    private static ResolveInfo browser() {
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new android.content.pm.ActivityInfo();
        resolveInfo.activityInfo.packageName = "org.example.browser";
        resolveInfo.activityInfo.name = "org.example.browser.Main";
        return resolveInfo;
    }
}
