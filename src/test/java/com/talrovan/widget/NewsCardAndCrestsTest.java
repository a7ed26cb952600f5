/*
 * Checks the news list rows, the crest download cache, the lock-screen match card and
 * MainThreadResult. Rows come from NewsRemoteViewsService's factory reading news_json from
 * preferences. Crests are served over HTTP by a local FeedServer and later read from the cache
 * after it stops, which is why the lock-screen test loads the away crest before stopping the
 * server so the card gets a large icon.
 */
package com.talrovan.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Fixtures.app;
import static support.Fixtures.idle;
import static support.Fixtures.match;
import static support.Fixtures.prefs;
import static support.Fixtures.tehranIn;
import static support.Fixtures.text;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import app.firebase.result.MainThreadResult;
import app.widget.StripNeighbors;

import arsenal.widget.util.WidgetUtils;

import com.sun.net.httpserver.HttpServer;
import com.talrovan.app.MainActivity;

import feed.FeedServer;

import io.flutter.plugin.common.MethodChannel;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import store.StripStore;

@RunWith(RobolectricTestRunner.class)
public class NewsCardAndCrestsTest {
    private RemoteViewsService.RemoteViewsFactory rows() {
        // Builds a new service and factory each call, so onCreate rereads the current preferences.
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(NewsRemoteViewsService.class).create().get().onGetViewFactory(new Intent());
        rows.onCreate();
        return rows;
    }

    @Test
    public void newsRowsShowTheFirstTenStoredItems() {
        StringBuilder news = new StringBuilder("[");
        for (int i = 1; i <= 12; i++) {
            // Twelve items, each with catSlug padded by spaces, to check the row cap and slug
            // trimming.
            news.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"title\":\"Title ").append(i)
                    .append("\",\"catName\":\"Team\",\"catSlug\":\" team-news \",\"slug\":\"story-").append(i).append("\",\"date\":\"2026-12-16 12:00\"}");
        }
        prefs().edit().putString("news_json", news.append("]").toString()).commit();
        RemoteViewsService.RemoteViewsFactory rows = rows();
        // Only the first 10 stored items become rows.
        assertEquals(10, rows.getCount());
        // The internal id under which a row's click fill-in intent is stored as a view tag.
        int fillIn = ReflectionHelpers.getStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(), "com.android.internal.R$id"), "fillInIntent");
        for (int i = 0; i < 10; i++) {
            RemoteViews views = rows.getViewAt(i);
            // Marks the row as a list child, as the collection adapter does, so its click fill-in is applied.
            ReflectionHelpers.callInstanceMethod(views, "addFlags", ReflectionHelpers.ClassParameter.from(int.class, 2));
            View row = views.apply(app(), null);
            assertEquals("Title " + (i + 1), text(row, R.id.widget_news_title_img));
            // The meta line joins the category name and the item's date rendered in Persian.
            assertEquals("Team · چهارشنبه ۲۵ آذر", text(row, R.id.widget_news_meta_img));
            Intent click = ReflectionHelpers.getField(row.findViewById(R.id.widget_news_item_root).getTag(fillIn), "mFillIntent");
            // The link is articles/<trimmed catSlug>/<id>-<slug> plus the widget tracking query.
            assertEquals("https://clubsite.example/articles/team-news/" + (i + 1) + "-story-" + (i + 1) + "?utm_source=widget&utm_medium=android&utm_content=news",
                    click.getStringExtra(OpenLinkActivity.EXTRA_URL));
        }
        prefs().edit().putString("news_json", "{broken").commit();
        // Invalid JSON or a missing key gives zero rows instead of an error.
        assertEquals(0, rows().getCount());
        prefs().edit().remove("news_json").commit();
        assertEquals(0, rows().getCount());
    }

    @Test
    public void crestsAreFetchedOnceThenServedFromTheCache() throws Exception {
        // Port 0 lets the system pick a free port, read back from the server address.
        HttpServer feed = FeedServer.start(0, Paths.get("stubs/feed"));
        String base = "http://127.0.0.1:" + feed.getAddress().getPort() + "/crests/";
        assertNotNull(StripStore.loadCrest(app(), base + "chelsea.png"));
        // A file the server lacks gives null.
        assertNull(StripStore.loadCrest(app(), base + "missing.png"));
        feed.stop(0);
        // After the server stops, a crest fetched earlier still comes from the cache; one never
        // fetched, or a blank URL, gives null.
        assertNotNull(StripStore.loadCrest(app(), base + "chelsea.png"));
        assertNull(StripStore.loadCrest(app(), base + "arsenal.png"));
        assertNull(StripStore.loadCrest(app(), " "));
    }

    @Test
    public void lockScreenCardShowsTheMatchAndIsCancelledWhenDisabled() throws Exception {
        Application app = (Application) app();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        HttpServer feed = FeedServer.start(0, Paths.get("stubs/feed"));
        String crests = "http://127.0.0.1:" + feed.getAddress().getPort() + "/crests/";
        // The next match kicks off two days ahead in Tehran time, with crest URLs pointing at the
        // local server.
        StripNeighbors strip = StripStore.parseStrip("{\"next\":" + match(3, "Arsenal", "Chelsea", tehranIn(Duration.ofDays(2)), "", crests) + "}");
        StripStore.loadCrest(app, strip.next.awayCrest);
        feed.stop(0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NotificationManager nm = app.getSystemService(NotificationManager.class);

        WidgetUtils.showLockscreenCard(app, strip);
        // With lockscreen_card_enabled unset, no card 1001 is posted.
        assertNull(shadowOf(nm).getNotification(1001));
        prefs().edit().putBoolean("lockscreen_card_enabled", true).commit();
        WidgetUtils.showLockscreenCard(app, strip);
        Notification card = shadowOf(nm).getNotification(1001);
        assertEquals("arsenal vs chelsea", card.extras.getString(Notification.EXTRA_TITLE));
        // The text ends with the kickoff time in Persian digits after the word before it.
        assertTrue(card.extras.getString(Notification.EXTRA_TEXT).matches(".+ ساعت [۰-۹]{2}:[۰-۹]{2}"));
        assertNotNull(card.getLargeIcon());

        WidgetUtils.setLockscreenCardEnabled(activity, false);
        // Disabling through the activity cancels card 1001.
        assertNull(shadowOf(nm).getNotification(1001));
    }

    @Test
    public void mainThreadResultRepliesOnTheMainLooper() throws Exception {
        List<String> replies = new ArrayList<>();
        MainThreadResult result = new MainThreadResult(new MethodChannel.Result() {
            public void success(Object value) {
                replies.add("success " + value);
            }

            public void error(String code, String message, Object details) {
                replies.add("error " + code + " " + message + " " + details);
            }

            public void notImplemented() {
                replies.add("notImplemented");
            }
        });
        Thread worker = new Thread(() -> {
            result.success(1);
            result.error("E", "failed", 2);
            result.notImplemented();
        });
        worker.start();
        worker.join();
        // Callbacks made on a worker thread are queued, not run there, so nothing is recorded
        // until the main looper runs.
        assertTrue(replies.isEmpty());
        idle();
        // After idle() all three replies arrive in call order.
        assertEquals(List.of("success 1", "error E failed 2", "notImplemented"), replies);
    }
}
