package com.talrovan.widget;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.SharedPreferences;

import app.widget.Match;
import app.widget.StripNeighbors;
import app.widget.WidgetUpdater;

import arsenal.widget.util.WidgetUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import store.StripStore;

/**
 * Job 1 (every 30 minutes) and job 2 (now): fetches the match strip and the news from the club's
 * feed off the main thread, stores what parses, and redraws the widgets, the lock-screen card and
 * the match alert from it. A failed fetch keeps what is stored.
 */
public final class RefreshJobService extends JobService {
    /** Setting that names the feed; the strip is at base/strip and the news at base/news. */
    public static final String FEED_BASE_URL = "feed_base_url";
    private static final String DEFAULT_FEED_BASE_URL = "https://clubsite.example/api";

    @Override
    public boolean onStartJob(JobParameters params) {
        Context context = getApplicationContext();
        new Thread(() -> {
            refresh(context);
            jobFinished(params, false);
        }, "widget-refresh").start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Asks for the job again when the system stops it early.
        return true;
    }

    public static void refresh(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("arsenal_widget_prefs", Context.MODE_PRIVATE);
        String base = prefs.getString(FEED_BASE_URL, DEFAULT_FEED_BASE_URL);
        String stripJson = fetch(base + "/strip");
        StripNeighbors strip = null;
        if (stripJson != null) {
            try {
                strip = StripStore.parseStrip(stripJson);
            } catch (Exception e) {
                // An unparsable strip leaves the stored one in place.
            }
        }
        if (strip != null) {
            prefs.edit().putString("strip_json", stripJson).putLong("strip_fetched_at", System.currentTimeMillis()).commit();
            Match shown = strip.next != null ? strip.next : strip.previous;
            if (shown != null) {
                StripStore.loadCrest(context, shown.homeCrest);
                StripStore.loadCrest(context, shown.awayCrest);
            }
            WidgetUpdater.updateAllWidgets(context, strip);
            WidgetUtils.showLockscreenCard(context, strip);
            StripStore.scheduleMatchAlert(context, strip);
        }
        String newsJson = fetch(base + "/news");
        if (newsJson != null) {
            try {
                StripStore.parseNews(newsJson);
                prefs.edit().putString("news_json", newsJson).commit();
            } catch (Exception e) {
                // Unparsable news leaves the stored list in place.
            }
        }
        NewsWidgetProvider.Companion.refreshIfDue(context);
    }

    /** The body of a 200 answer, or null for any other answer or failure. */
    private static String fetch(String url) {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            return StripStore.download(url, body) ? body.toString(StandardCharsets.UTF_8.name()) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
