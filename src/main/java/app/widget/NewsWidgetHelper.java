/*
 * Builds the news widget's RemoteViews and keeps a "refreshing" timestamp in shared preferences
 * that drives how they look. setRefreshing stores or clears that timestamp. buildRemoteViews reads
 * it to choose between spinner and refresh button and which status text to draw as a bitmap, then
 * wires the list adapter, the item click template, the refresh broadcast and the header link.
 * refreshIfDue either schedules a settle alarm through scheduleRefresh or clears the stamp, and
 * then refreshAllWidgets rebuilds every placed instance and tells each list to reload its data.
 */
package app.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.talrovan.widget.NewsRemoteViewsService;
import com.talrovan.widget.NewsWidgetProvider;
import com.talrovan.widget.OpenLinkActivity;
import com.talrovan.widget.R;

import kotlin.jvm.internal.Intrinsics;

/** جمع‌آوری بازسازی و زمان‌بندی ویجت اخبار. */
public final class NewsWidgetHelper {
    /**
     * Each PendingIntent gets its own request code, so one kind never replaces another under
     * FLAG_UPDATE_CURRENT even when they target the same component.
     */
    public static final int REQ_ITEM_CLICK = 20;
    public static final int REQ_REFRESH = 21;
    public static final int REQ_HEADER_CLICK = 22;
    public static final int REQ_REFRESH_SETTLED = 23;

    public static RemoteViews buildRemoteViews(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_news);
        SharedPreferences prefs = context.getSharedPreferences("arsenal_widget_prefs", Context.MODE_PRIVATE);
        long refreshingAt = prefs.getLong("news_refreshing_at", 0L);
        // The stamp counts only for 25 seconds, so a stamp left behind still shows the normal
        // header later. For example, a stamp set 10 s ago means refreshing, and one set 30 s ago
        // does not.
        boolean refreshing = refreshingAt > 0L && System.currentTimeMillis() - refreshingAt < 25_000L;

        Intent intent = new Intent(context, NewsRemoteViewsService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Intent equality ignores extras, so putting the intent's own URI form into its data makes
        // each widget id's adapter intent distinct and stops the system reusing one factory for
        // every widget.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.widget_news_list, intent);
        // The status bitmap doubles as the empty view, so it shows only while the list has no
        // rows.
        views.setEmptyView(R.id.widget_news_list, R.id.widget_news_status);

        BitmapLruCache cache = TextBitmapRenderer.BITMAP_CACHE;
        String title = context.getString(R.string.news_title);
        Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
        views.setImageViewBitmap(R.id.widget_news_title, TextBitmapRenderer.renderText(context, title, 13.0f, context.getColor(R.color.white), true, 180.0f));
        // Refreshing takes priority. Otherwise a stored "news_json" entry selects the cached
        // label, and with neither the loading label is used.
        String status = context.getString(refreshing ? R.string.widget_status_refreshing : prefs.contains("news_json") ? R.string.widget_status_cached : R.string.widget_status_loading);
        Intrinsics.checkNotNullExpressionValue(status, "getString(...)");
        views.setImageViewBitmap(R.id.widget_news_status, TextBitmapRenderer.renderText(context, status, 12.0f, context.getColor(R.color.text_secondary), false, 200.0f));
        // The spinner and label replace the refresh button and meta while refreshing.
        views.setViewVisibility(R.id.widget_news_refresh, refreshing ? View.GONE : View.VISIBLE);
        views.setViewVisibility(R.id.widget_news_refresh_progress, refreshing ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.widget_news_meta, refreshing ? View.GONE : View.VISIBLE);
        views.setViewVisibility(R.id.widget_news_refresh_label, refreshing ? View.VISIBLE : View.GONE);

        Intent opener = new Intent(context, OpenLinkActivity.class);
        opener.setAction(Intent.ACTION_VIEW);
        opener.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // This intent is only a template that each row's fill-in intent completes, which is why it
        // must be FLAG_MUTABLE while the other PendingIntents are immutable.
        PendingIntent itemIntent = PendingIntent.getActivity(context, REQ_ITEM_CLICK, opener, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Intrinsics.checkNotNullExpressionValue(itemIntent, "getActivity(...)");
        views.setPendingIntentTemplate(R.id.widget_news_list, itemIntent);

        Intent refreshIntent = new Intent(context, NewsWidgetProvider.class).setAction("com.talrovan.widget.ACTION_REFRESH_NEWS");
        Intrinsics.checkNotNullExpressionValue(refreshIntent, "setAction(...)");
        PendingIntent refreshPending = PendingIntent.getBroadcast(context, REQ_REFRESH, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Intrinsics.checkNotNullExpressionValue(refreshPending, "getBroadcast(...)");
        views.setOnClickPendingIntent(R.id.widget_news_refresh, refreshPending);

        Intent headerIntent = new Intent(context, OpenLinkActivity.class);
        headerIntent.setData(Uri.parse("https://news.example/articles?utm_source=widget&utm_medium=android&utm_content=news"));
        headerIntent.putExtra("com.talrovan.widget.EXTRA_URL", "https://news.example/articles?utm_source=widget&utm_medium=android&utm_content=news");
        headerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent headerPending = PendingIntent.getActivity(context, REQ_HEADER_CLICK, headerIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Intrinsics.checkNotNullExpressionValue(headerPending, "getActivity(...)");
        views.setOnClickPendingIntent(R.id.widget_news_header, headerPending);
        return views;
    }

    /**
     * Runs the settle step for a pending refresh. If under 900 ms have passed since the stamp, it
     * schedules the remainder. Otherwise it clears the stamp before the widgets are rebuilt, so
     * the rebuilt views already show the idle state.
     */
    public static void refreshIfDue(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("arsenal_widget_prefs", Context.MODE_PRIVATE);
        long refreshingAt = prefs.getLong("news_refreshing_at", 0L);
        if (refreshingAt > 0L) {
            long elapsed = System.currentTimeMillis() - refreshingAt;
            // For example, 300 ms elapsed schedules the settle broadcast 600 ms from now and keeps
            // the stamp. 900 ms or more clears it at once.
            if (elapsed < 900L) scheduleRefresh(context, 900L - elapsed); else setRefreshing(context, false);
        }
        refreshAllWidgets(context);
    }

    /**
     * Uses RTC, which does not wake the device, so a sleeping device delivers the broadcast late.
     * Reusing REQ_REFRESH_SETTLED with FLAG_UPDATE_CURRENT makes a new call replace an earlier
     * pending alarm rather than add a second one. With no AlarmManager, nothing is scheduled.
     */
    public static void scheduleRefresh(Context context, long delayMs) {
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        if (alarmManager == null) return;
        Intent intent = new Intent(context, NewsWidgetProvider.class).setAction("com.talrovan.widget.ACTION_REFRESH_SETTLED");
        Intrinsics.checkNotNullExpressionValue(intent, "setAction(...)");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQ_REFRESH_SETTLED, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + delayMs, pendingIntent);
    }

    public static void refreshAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, NewsWidgetProvider.class));
        Intrinsics.checkNotNullExpressionValue(ids, "getAppWidgetIds(...)");
        // With no placed widgets, nothing is built and no data-changed notice is sent.
        if (ids.length == 0) return;
        for (int id : ids) appWidgetManager.updateAppWidget(id, buildRemoteViews(context, id));
        // updateAppWidget swaps the header views only, and this call makes each list's factory
        // reload its rows.
        appWidgetManager.notifyAppWidgetViewDataChanged(ids, R.id.widget_news_list);
    }

    public static void setRefreshing(Context context, boolean refreshing) {
        // A stored 0 means "not refreshing", which matches the > 0 checks in buildRemoteViews and
        // refreshIfDue.
        context.getSharedPreferences("arsenal_widget_prefs", Context.MODE_PRIVATE).edit().putLong("news_refreshing_at", refreshing ? System.currentTimeMillis() : 0L).apply();
    }
}
