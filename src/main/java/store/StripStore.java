package store;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.football.ObjectFactory;
import app.widget.Match;
import app.widget.NewsItem;
import app.widget.PersianDateUtils;
import app.widget.StripNeighbors;

import arsenal.widget.util.WidgetUtils;

import com.talrovan.widget.AlarmReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the stored match strip and news, keeps the match alert alarm in step with the strip, and
 * caches the team crests on disk. Everything lives in the arsenal_widget_prefs file.
 */
public final class StripStore {
    private static final String PREFS = "arsenal_widget_prefs";
    private static final String ACTION_MATCH_ALERT = "com.talrovan.widget.ACTION_MATCH_ALERT";
    private static final int REQ_MATCH_ALERT = 72;

    private StripStore() {
    }

    public static boolean isMatchAlertEnabled(Context context) {
        return context.getSharedPreferences(PREFS, 0).getBoolean("match_alert_enabled", false);
    }

    /**
     * Parses {"next": match, "previous": match}; either side may be absent. Throws on text that
     * is not a JSON object.
     */
    public static StripNeighbors parseStrip(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        JSONObject next = root.optJSONObject("next");
        JSONObject previous = root.optJSONObject("previous");
        return new StripNeighbors(next == null ? null : ObjectFactory.parseMatch(next), previous == null ? null : ObjectFactory.parseMatch(previous));
    }

    /** Parses a JSON array of news items in their stored order. Throws on text that is not one. */
    public static List<NewsItem> parseNews(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<NewsItem> items = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            String date = item.isNull("date") ? null : item.optString("date");
            items.add(new NewsItem(item.optInt("id"), ObjectFactory.nullToEmpty(item.optString("title")), ObjectFactory.nullToEmpty(item.optString("catName")), ObjectFactory.nullToEmpty(item.optString("catSlug")), ObjectFactory.nullToEmpty(item.optString("slug")), date));
        }
        return items;
    }

    /**
     * Sets the alarm for the next match's kick-off while the alert is on and that kick-off is
     * still ahead; otherwise cancels it. The alarm time is kept under match_alert_at.
     */
    public static void scheduleMatchAlert(Context context, StripNeighbors strip) {
        Match next = strip == null ? null : strip.next;
        ZonedDateTime kickOff = next == null ? null : PersianDateUtils.parseDateTime(next.dateIso);
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        if (alarmManager == null || kickOff == null || !isMatchAlertEnabled(context) || !kickOff.isAfter(ZonedDateTime.now())) {
            cancelMatchAlert(context);
            return;
        }
        long alertAt = kickOff.toInstant().toEpochMilli();
        Intent intent = new Intent(context, AlarmReceiver.class).setAction(ACTION_MATCH_ALERT);
        intent.putExtra("title", next.homeName + " - " + next.awayName);
        intent.putExtra("url", next.matchUrl());
        alarmManager.set(AlarmManager.RTC_WAKEUP, alertAt, alertIntent(context, intent));
        context.getSharedPreferences(PREFS, 0).edit().putLong("match_alert_at", alertAt).apply();
    }

    public static void cancelMatchAlert(Context context) {
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        if (alarmManager != null) {
            alarmManager.cancel(alertIntent(context, new Intent(context, AlarmReceiver.class).setAction(ACTION_MATCH_ALERT)));
        }
        context.getSharedPreferences(PREFS, 0).edit().remove("match_alert_at").apply();
    }

    private static PendingIntent alertIntent(Context context, Intent intent) {
        return PendingIntent.getBroadcast(context, REQ_MATCH_ALERT, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The crest at url from the disk cache, fetched and cached first when missing. Null for a
     * blank url or when it cannot be had; never throws.
     */
    public static Bitmap loadCrest(Context context, String url) {
        if (url == null || url.trim().isEmpty()) {
            return null;
        }
        File file = new File(new File(context.getCacheDir(), "crests"), Integer.toHexString(url.hashCode()) + ".png");
        File part = new File(file.getPath() + ".part");
        try {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                boolean fetched;
                try (OutputStream out = new FileOutputStream(part)) {
                    fetched = download(url, out);
                }
                if (!fetched || !part.renameTo(file)) {
                    part.delete();
                    return null;
                }
            }
            return BitmapFactory.decodeFile(file.getPath());
        } catch (Throwable th) {
            part.delete();
            return null;
        }
    }

    /** Copies the body of a GET of url into out; true only for a 200 answer. Throws on failure. */
    public static boolean download(String url, OutputStream out) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10_000);
        connection.setReadTimeout(10_000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            try (InputStream in = connection.getInputStream()) {
                WidgetUtils.copyStream(in, out);
            }
            return true;
        } finally {
            connection.disconnect();
        }
    }
}
