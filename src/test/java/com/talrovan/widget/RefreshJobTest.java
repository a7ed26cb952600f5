/*
 * Runs RefreshJobService against a local FeedServer serving a temporary folder, then checks what
 * the job leaves in the app's preferences, the widget views and the crest cache. One test serves
 * real fixtures, news and a crest. The other points the job at a port where nothing listens.
 */
package com.talrovan.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Fixtures.app;
import static support.Fixtures.idle;
import static support.Fixtures.match;
import static support.Fixtures.prefs;
import static support.Fixtures.tehranIn;
import static support.Fixtures.text;

import android.appwidget.AppWidgetManager;

import com.sun.net.httpserver.HttpServer;

import feed.FeedServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RefreshJobTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Blocks until the job reports itself finished or about 10 s have passed (400 polls of 25 ms),
     * then drains the main looper.
     */
    private void runJob(String base) throws InterruptedException {
        // The base URL is written before the service is created, so the job reads the local
        // server's address.
        prefs().edit().putString(RefreshJobService.FEED_BASE_URL, base).commit();
        RefreshJobService job = Robolectric.buildService(RefreshJobService.class).create().get();
        // The job is expected to return true, meaning it goes on working off the calling thread;
        // the null parameters mean nothing in the test depends on them.
        assertTrue(job.onStartJob(null));
        for (int i = 0; i < 400 && !shadowOf(job).getIsJobFinished(); i++) {
            Thread.sleep(25);
        }
        assertTrue(shadowOf(job).getIsJobFinished());
        // Widget updates that the job posts back to the main thread only run once the paused
        // looper is idled.
        idle();
    }

    @Test
    public void oneRunStoresTheFeedAndRedrawsTheWidgets() throws Exception {
        Path dir = folder.getRoot().toPath();
        // Match 1 kicked off three days ago and match 2 kicks off in two days. FeedServer picks
        // the first match whose kick-off plus 135 minutes is still ahead, so match 2 becomes next
        // and match 1 previous.
        Files.write(dir.resolve("fixtures.json"), ("[\n" + match(1, "Arsenal", "Spurs", tehranIn(Duration.ofDays(-3)), ",\"hGoal\":2,\"aGoal\":0", "crests/") + ",\n"
                + match(2, "Arsenal", "Chelsea", tehranIn(Duration.ofDays(2)), "", "crests/") + "\n]\n").getBytes(StandardCharsets.UTF_8));
        Files.write(dir.resolve("news.json"), "[{\"id\":1,\"title\":\"T\",\"catName\":\"C\",\"catSlug\":\"c\",\"slug\":\"s\",\"date\":\"2026-12-16\"}]".getBytes(StandardCharsets.UTF_8));
        // Only the Chelsea crest is provided, so the Arsenal crest request gets a 404; the test
        // asks only that the cache is not empty.
        Files.copy(new File("stubs/feed/crests/chelsea.png").toPath(), Files.createDirectory(dir.resolve("crests")).resolve("chelsea.png"));
        AppWidgetManager widgets = AppWidgetManager.getInstance(app());
        // Registers a widget instance for the provider, so the job's redraw has a view to update.
        int id = shadowOf(widgets).createWidget(NextMatchWidgetProvider.class, R.layout.widget_match);
        // Port 0 lets the system pick a free port, which is then read back for the base URL.
        HttpServer feed = FeedServer.start(0, dir);
        try {
            runJob("http://127.0.0.1:" + feed.getAddress().getPort());
        } finally {
            feed.stop(0);
        }
        // The prefix is exactly how FeedServer's strip output begins, with match 2 as next.
        assertTrue(prefs().getString("strip_json", "").startsWith("{\"next\": {\"id\":2,"));
        assertTrue(prefs().getLong("strip_fetched_at", 0L) > 0L);
        assertTrue(prefs().getString("news_json", "").contains("\"title\":\"T\""));
        // The away team's name is read back from the bitmap drawn into the view, using
        // Fixtures.text.
        assertEquals("Chelsea", text(shadowOf(widgets).getViewFor(id), R.id.widget_away_name));
        assertTrue(new File(app().getCacheDir(), "crests").list().length > 0);
    }

    @Test
    public void aDeadFeedKeepsWhatIsStoredAndSettlesTheSpinner() throws Exception {
        // Seeds stored data and a refresh marker set 5 s ago, to show that a failed run keeps the
        // data but clears the marker.
        prefs().edit().putString("strip_json", "{}").putString("news_json", "[]").putLong("news_refreshing_at", System.currentTimeMillis() - 5000L).commit();
        HttpServer feed = FeedServer.start(0, folder.getRoot().toPath());
        String base = "http://127.0.0.1:" + feed.getAddress().getPort();
        // Stopping the server at once leaves a port with nothing listening, so every request from
        // the job fails to connect.
        feed.stop(0);
        runJob(base);
        assertEquals("{}", prefs().getString("strip_json", null));
        assertEquals("[]", prefs().getString("news_json", null));
        assertEquals(0L, prefs().getLong("news_refreshing_at", -1L));
        // The fetched-at time stays unset (0), since no fetch succeeded.
        assertEquals(0L, prefs().getLong("strip_fetched_at", 0L));
    }
}
