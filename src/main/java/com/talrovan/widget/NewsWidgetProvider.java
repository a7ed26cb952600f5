/*
 * Drives the news widget. A manual refresh broadcast sets a refreshing flag, redraws every news
 * widget and starts the refresh job, while the settled broadcast clears the flag and redraws
 * again. onEnabled schedules the periodic refresh and the refresh job. onDisabled cancels job 1
 * only when no widget remains and the lock-screen card is off.
 */
package com.talrovan.widget;

import arsenal.widget.util.WidgetUtils;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.widget.NewsWidgetHelper;
import app.widget.WidgetUpdater;

import kotlin.jvm.internal.Intrinsics;

public final class NewsWidgetProvider extends AppWidgetProvider {
    public static final String ACTION_REFRESH_NEWS = "com.talrovan.widget.ACTION_REFRESH_NEWS";
    public static final NewsWidgetHelper Companion = new NewsWidgetHelper();
    private static final String ACTION_REFRESH_SETTLED = "com.talrovan.widget.ACTION_REFRESH_SETTLED";
    private static final long MIN_SPIN_MS = 900L;
    /**
     * Delay of 25 seconds passed to scheduleRefresh when a manual refresh starts.
     */
    private static final long SPIN_TIMEOUT_MS = 25000L;

    @Override
    public void onDisabled(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Job 1 stays scheduled while any widget counted by hasAnyWidget remains, or while the
        // lock-screen card is on.
        if (WidgetUpdater.hasAnyWidget(context)) {
            return;
        }
        if (context.getSharedPreferences("arsenal_widget_prefs", Context.MODE_PRIVATE).getBoolean("lockscreen_card_enabled", false)) {
            return;
        }
        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        if (jobScheduler != null) {
            jobScheduler.cancel(1);
        }
    }

    @Override
    public void onEnabled(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        WidgetUtils.schedulePeriodicRefresh(context);
        WidgetUtils.scheduleRefreshJob(context);
    }

    @Override // android.appwidget.AppWidgetProvider, android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        // super.onReceive runs first, so standard widget broadcasts still reach onUpdate,
        // onEnabled and onDisabled before the custom actions are checked.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action != null) {
            // Hash codes narrow the match, then equals confirms it, since different strings can
            // share a hash.
            if (action.hashCode() != 1346980720) {
                if (action.hashCode() == 163068572 && action.equals(ACTION_REFRESH_SETTLED)) {
                    // The flag is cleared before the redraw, so the new views are built with
                    // refreshing set to false.
                    NewsWidgetHelper.setRefreshing(context, false);
                    NewsWidgetHelper.refreshAllWidgets(context);
                    return;
                }
                return;
            }
            if (action.equals(ACTION_REFRESH_NEWS)) {
                // The flag is set before the redraw, so the new views are built with refreshing
                // set to true; scheduleRefresh is then given the 25-second timeout.
                NewsWidgetHelper.setRefreshing(context, true);
                NewsWidgetHelper.refreshAllWidgets(context);
                NewsWidgetHelper.scheduleRefresh(context, SPIN_TIMEOUT_MS);
                JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
                if (jobScheduler != null) {
                    // Job 2 runs at once when any network is present; a job already pending under
                    // id 2 is replaced.
                    JobInfo.Builder jobBuilder = new JobInfo.Builder(2, new ComponentName(context, RefreshJobService.class)).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setOverrideDeadline(0L);
                    jobScheduler.schedule(jobBuilder.build());
                }
            }
        }
    }

    @Override // android.appwidget.AppWidgetProvider
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] ids) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appWidgetManager, "manager");
        Intrinsics.checkNotNullParameter(ids, "ids");
        // Each id gets its own views from buildRemoteViews; an empty ids array skips straight to
        // scheduling the job.
        for (int i : ids) {
            appWidgetManager.updateAppWidget(i, NewsWidgetHelper.buildRemoteViews(context, i));
        }
        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        if (jobScheduler != null) {
            // Every onUpdate also queues job 2 to run at once when a network is available.
            JobInfo.Builder jobBuilder = new JobInfo.Builder(2, new ComponentName(context, RefreshJobService.class)).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setOverrideDeadline(0L);
            jobScheduler.schedule(jobBuilder.build());
        }
    }
}
