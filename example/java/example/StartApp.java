/*
 * One Robolectric test drives the whole app end to end. It starts an HTTP feed server on a free
 * port and writes that address into the widget prefs file, where RefreshJobService.refresh looks
 * up the feed base URL. It then launches MainActivity and sends method calls over the Flutter
 * messenger, as the UI would. Next it places three widgets and runs the refresh job by hand,
 * waiting for its background thread. It prints the status, widget texts, news rows, notifications
 * and the stored alert time.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViewsService;

import app.widget.TextBitmapRenderer;

import com.sun.net.httpserver.HttpServer;
import com.talrovan.app.MainActivity;
import com.talrovan.widget.HeroMatchWidgetProvider;
import com.talrovan.widget.NewsRemoteViewsService;
import com.talrovan.widget.NewsWidgetProvider;
import com.talrovan.widget.NextMatchWidgetProvider;
import com.talrovan.widget.R;
import com.talrovan.widget.RefreshJobService;

import feed.FeedServer;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.nio.file.Paths;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start here, with Robolectric as its Android host: the feed stand-in serves the data,
 * MainActivity is launched, the Flutter UI's side calls the widgets channel, the three widgets are
 * placed, the refresh job runs as JobScheduler would, and what the app shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, which is read back through
        // getAddress().getPort() when the base URL is built.
        HttpServer feed = FeedServer.start(0, Paths.get("stubs/feed"));
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the URL is already stored when the refresh thread reads
        // FEED_BASE_URL; without it the job would fall back to the default base URL.
        app.getSharedPreferences("arsenal_widget_prefs", 0).edit()
                .putString(RefreshJobService.FEED_BASE_URL, "http://127.0.0.1:" + feed.getAddress().getPort()).commit();
        // Granted before launch so that checks on the notification permission pass under
        // Robolectric.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BinaryMessenger ui = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        // status is called once here and again after the refresh, so the two printed answers can
        // be compared.
        call(ui, "status", null);
        call(ui, "setAlert", Collections.singletonMap("enabled", true));
        call(ui, "setLockScreen", Collections.singletonMap("enabled", true));
        call(ui, "refresh", null);

        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int match = shadowOf(widgets).createWidget(NextMatchWidgetProvider.class, R.layout.widget_match);
        int hero = shadowOf(widgets).createWidget(HeroMatchWidgetProvider.class, R.layout.widget_hero);
        int news = shadowOf(widgets).createWidget(NewsWidgetProvider.class, R.layout.widget_news);
        // Counts the jobs still pending after the channel calls and the widget placements.
        System.out.println("jobs scheduled: " + app.getSystemService(android.app.job.JobScheduler.class).getAllPendingJobs().size());

        RefreshJobService job = Robolectric.buildService(RefreshJobService.class).create().get();
        // onStartJob returns at once and does its work on a separate thread; the null params reach
        // jobFinished unchanged.
        job.onStartJob(null);
        // Polls the shadow's finished flag at most 200 times at 50 ms each, about 10 s, then goes
        // on whether or not the job finished.
        for (int i = 0; i < 200 && !shadowOf(job).getIsJobFinished(); i++) {
            Thread.sleep(50);
        }
        // Runs whatever the refresh posted to the main looper, so the widget views hold their
        // final content before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // stop(0) closes the server at once; the steps below reach no feed.
        feed.stop(0);

        call(ui, "status", null);
        System.out.println("match widget: " + show(shadowOf(widgets).getViewFor(match)));
        System.out.println("hero widget: " + show(shadowOf(widgets).getViewFor(hero)));
        // The news factory is built from a fresh service with an empty Intent, and onCreate must
        // run before getCount.
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(NewsRemoteViewsService.class).create().get().onGetViewFactory(new Intent());
        rows.onCreate();
        System.out.println("news widget: " + rows.getCount() + " rows");
        for (int i = 0; i < rows.getCount(); i++) {
            // apply inflates each RemoteViews row into a real View so that its image views can be
            // inspected.
            View row = rows.getViewAt(i).apply(app, null);
            System.out.println("  " + text(row, R.id.widget_news_title_img) + " | " + text(row, R.id.widget_news_meta_img));
        }
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        // Prints 0 when no alert is scheduled, because cancelMatchAlert removes match_alert_at.
        System.out.println("match alert at: " + app.getSharedPreferences("arsenal_widget_prefs", 0).getLong("match_alert_at", 0L));
    }

    /**
     * Each reply is only printed, so a failing call never stops the run; the callbacks fire
     * whenever the handler answers.
     */
    private static void call(BinaryMessenger ui, String method, Object arguments) {
        ui.send("talrovan/widgets", new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                System.out.println(method + " " + arguments + " -> " + result);
            }

            @Override
            public void error(String code, String message, Object details) {
                System.out.println(method + " -> error " + code + ": " + message);
            }

            @Override
            public void notImplemented() {
                System.out.println(method + " -> not implemented");
            }
        });
    }

    /**
     * Checks seven fixed ids in order and keeps only the visible ones with known text, so a home
     * and away name give " [Home] [Away]".
     */
    private static String show(View widget) {
        int[] ids = {R.id.widget_home_name, R.id.widget_away_name, R.id.widget_empty_countdown, R.id.widget_status, R.id.widget_venue, R.id.widget_score, R.id.widget_predict};
        StringBuilder shown = new StringBuilder();
        for (int id : ids) {
            if (widget.findViewById(id).getVisibility() == View.VISIBLE && !text(widget, id).isEmpty()) {
                shown.append(" [").append(text(widget, id)).append(']');
            }
        }
        return shown.toString();
    }

    /** The text a view shows: the widgets draw text into bitmaps, kept by text in the renderer's cache. */
    private static String text(View root, int id) {
        ImageView view = root.findViewById(id);
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            // A missing drawable or one that is not a bitmap counts as showing no text.
            return "";
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Looks the bitmap up by identity (==), so only the exact instance held in the renderer's
        // cache matches.
        for (Map.Entry<String, Bitmap> entry : TextBitmapRenderer.BITMAP_CACHE.entrySet()) {
            if (entry.getValue() == bitmap) {
                // The cache key holds the text before its first '|', so a key "Home|x" gives
                // "Home".
                return entry.getKey().substring(0, entry.getKey().indexOf('|'));
            }
        }
        return "";
    }
}
