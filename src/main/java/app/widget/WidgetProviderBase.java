/*
 * Shared behaviour for home-screen widget providers: each subclass passes the WidgetKind it draws,
 * and every update renders that kind from the strip JSON stored in the widget preferences file.
 * Custom broadcasts either flip a match-alert flag or request a refresh. Both onUpdate and the
 * refresh action enqueue the same immediate job 2 on RefreshJobService. Enabling schedules
 * background work through WidgetUtils, and disabling cancels job 1 only once the next-match, hero
 * and news providers have no instances and the lockscreen card is off.
 */
package app.widget;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import results.Failure;

import com.talrovan.widget.NewsWidgetProvider;
import com.talrovan.widget.RefreshJobService;

import arsenal.widget.util.WidgetUtils;

import kotlin.jvm.internal.Intrinsics;

import store.StripStore;

public abstract class WidgetProviderBase extends AppWidgetProvider {
    /**
     * Set by the subclass constructor and used by onUpdate to pick the views to build. Redraws
     * triggered by a broadcast go through WidgetUpdater instead, which uses its own kind for each
     * provider.
     */
    private final WidgetKind surface;

    public WidgetProviderBase(WidgetKind widgetKind) {
        this.surface = widgetKind;
    }

    @Override
    public void onDisabled(Context context) {
        JobScheduler jobScheduler;
        Intrinsics.checkNotNullParameter(context, "context");
        // onDisabled runs when the last instance of this provider is removed, but other providers
        // may still have instances. Any remaining next-match or hero widget keeps job 1 scheduled.
        if (WidgetUpdater.hasAnyWidget(context)) {
            return;
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // The news provider is checked separately because the WidgetUpdater map lists only the
        // next-match and hero providers.
        ComponentName componentName = new ComponentName(context, NewsWidgetProvider.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
        Intrinsics.checkNotNullExpressionValue(appWidgetIds, "getAppWidgetIds(...)");
        // The refresh job is cancelled only when no widget and no lockscreen card needs it
        if ((appWidgetIds.length == 0) && !context.getSharedPreferences("arsenal_widget_prefs", Context.MODE_PRIVATE).getBoolean("lockscreen_card_enabled", false) && (jobScheduler = context.getSystemService(JobScheduler.class)) != null) {
            jobScheduler.cancel(1);
        }
    }

    @Override
    public void onEnabled(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Runs when the first instance of this provider is placed; both scheduling calls go
        // through WidgetUtils.
        WidgetUtils.schedulePeriodicRefresh(context);
        WidgetUtils.scheduleRefreshJob(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        JobScheduler jobScheduler;
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        // The base class first dispatches the standard widget broadcasts to onUpdate, onEnabled
        // and onDisabled. The custom actions are handled afterwards, and a null or unknown action
        // ends here.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action != null) {
            int hashCode = action.hashCode();
            // The action is sorted by hash and then confirmed with equals. A hash other than the
            // first constant is tested only as the toggle action, and a hash equal to it is tested
            // only as the refresh action.
            if (hashCode != 207524226) {
                if (hashCode != -568523222 || !action.equals("com.talrovan.widget.ACTION_TOGGLE_ALERT")) {
                    return;
                }
                boolean alertEnabled = StripStore.isMatchAlertEnabled(context);
                // Inverts the flag read just before. apply writes to disk asynchronously, but the
                // in-memory preferences change at once, so later reads see the new value.
                context.getSharedPreferences("arsenal_widget_prefs", Context.MODE_PRIVATE).edit().putBoolean("match_alert_enabled", !alertEnabled).apply();
                // Switching on schedules the alert from the stored strip, passing null when it is
                // missing or fails to parse. Switching off cancels it; the strip stays stored.
                if (!alertEnabled) {
                    String stripJson = context.getSharedPreferences("arsenal_widget_prefs", Context.MODE_PRIVATE).getString("strip_json", null);
                    StripNeighbors strip;
                    if (stripJson == null) {
                        strip = null;
                    } else {
                        Object parsed;
                        try {
                            parsed = StripStore.parseStrip(stripJson);
                        } catch (Throwable e) {
                            parsed = WidgetUtils.createFailure(e);
                        }
                        strip = (StripNeighbors) (parsed instanceof Failure ? null : parsed);
                    }
                    StripStore.scheduleMatchAlert(context, strip);
                } else {
                    StripStore.cancelMatchAlert(context);
                }
                // The strip is parsed again, independently of the branch above. After either
                // switch direction, all widgets redraw with the stored strip, or with null when it
                // is missing or cannot be parsed.
                StripNeighbors currentStrip = null;
                String currentJson = context.getSharedPreferences("arsenal_widget_prefs", Context.MODE_PRIVATE).getString("strip_json", null);
                if (currentJson != null) {
                    Object parsed;
                    try {
                        parsed = StripStore.parseStrip(currentJson);
                    } catch (Throwable e) {
                        parsed = WidgetUtils.createFailure(e);
                    }
                    if (!(parsed instanceof Failure)) {
                        currentStrip = (StripNeighbors) parsed;
                    }
                }
                WidgetUpdater.updateAllWidgets(context, currentStrip);
                return;
            }
            if (!action.equals("com.talrovan.widget.ACTION_REFRESH") || (jobScheduler = context.getSystemService(JobScheduler.class)) == null) {
                return;
            }
            // One-shot refresh that may run on any network with no delay. Scheduling id 2 again replaces a pending job with that id.
            jobScheduler.schedule(new JobInfo.Builder(2, new ComponentName(context, RefreshJobService.class)).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setOverrideDeadline(0L).build());
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] ids) {
        JobScheduler jobScheduler;
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appWidgetManager, "manager");
        Intrinsics.checkNotNullParameter(ids, "ids");
        WidgetKind surface = this.surface;
        SharedPreferences sharedPreferences = context.getSharedPreferences("arsenal_widget_prefs", Context.MODE_PRIVATE);
        StripNeighbors strip = null;
        String stripJson = sharedPreferences.getString("strip_json", null);
        if (stripJson != null) {
            Object parsed;
            try {
                parsed = StripStore.parseStrip(stripJson);
            } catch (Throwable e) {
                parsed = WidgetUtils.createFailure(e);
            }
            if (!(parsed instanceof Failure)) {
                strip = (StripNeighbors) parsed;
            }
        }
        // All ids passed in get the same views for this provider's kind; a missing or unparsable
        // strip is passed on as null.
        appWidgetManager.updateAppWidget(ids, WidgetUtils.buildWidgetViews(context, surface, strip));
        // Every update also enqueues job 2 with the same settings as the refresh action. Without a
        // JobScheduler service the redraw above still stands, but no job is enqueued.
        if ((jobScheduler = context.getSystemService(JobScheduler.class)) != null) {
            jobScheduler.schedule(new JobInfo.Builder(2, new ComponentName(context, RefreshJobService.class)).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setOverrideDeadline(0L).build());
        }
    }
}
