/*
 * Uses Robolectric to check what OpenLinkActivity does with a launch intent. It should start a
 * Custom Tabs style VIEW intent, leave one pending job with id 2, and finish. The URL it opens
 * comes from EXTRA_URL first, then the intent data, then a fixed default. A second case shows that
 * the activity still schedules the job and finishes when no browser can take the link.
 */
package com.talrovan.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Fixtures.app;
import static support.Fixtures.pendingJobIds;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenLinkActivityTest {
    /**
     * setup() drives the activity through create, start and resume, so everything it does on
     * launch has happened before the assertions run.
     */
    private Activity open(Intent intent) {
        return Robolectric.buildActivity(OpenLinkActivity.class, intent).setup().get();
    }

    @Test
    public void opensTheLinkAsACustomTabQueuesARefreshAndFinishes() {
        Intent withExtra = new Intent(app(), OpenLinkActivity.class).setData(Uri.parse("https://data.example/b")).putExtra(OpenLinkActivity.EXTRA_URL, "https://extra.example/a");
        // Each entry matches the intent at the same index: the extra beats the data, and with
        // neither the default address is opened.
        String[] expected = {"https://extra.example/a", "https://data.example/b", "https://clubnews.example"};
        Intent[] intents = {withExtra, new Intent(app(), OpenLinkActivity.class).setData(Uri.parse("https://data.example/b")), new Intent(app(), OpenLinkActivity.class)};
        for (int i = 0; i < intents.length; i++) {
            Activity activity = open(intents[i]);
            // Pops the oldest recorded launch, so each pass of the loop sees only the intent
            // started by its own activity.
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(expected[i], view.getDataString());
            // Only the key's presence is checked, so a null session value still counts as a Custom
            // Tab intent.
            assertTrue(view.getExtras().containsKey("android.support.customtabs.extra.SESSION"));
            assertEquals(app().getColor(R.color.widget_surface), view.getIntExtra("android.support.customtabs.extra.TOOLBAR_COLOR", 0));
            // 1 is the Custom Tabs value for showing the page title.
            assertEquals(1, view.getIntExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 0));
            assertTrue(activity.isFinishing());
        }
        // Three launches leave a single job with id 2, so scheduling the refresh again replaces
        // the pending job rather than adding another.
        assertEquals(Arrays.asList(2), pendingJobIds());
    }

    @Test
    public void withoutABrowserItStillQueuesAndFinishes() {
        // With activity checking on, a startActivity that no installed activity can resolve throws
        // ActivityNotFoundException, which the activity must absorb.
        shadowOf((Application) app()).checkActivities(true);
        Activity activity = open(new Intent(app(), OpenLinkActivity.class));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList(2), pendingJobIds());
    }
}
