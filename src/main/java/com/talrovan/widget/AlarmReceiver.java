/*
 * Handles the match-alert broadcast. It posts a high-importance notification, linked to a URL
 * through OpenLinkActivity when one is given. It then clears the stored alert time and asks
 * JobScheduler to run the refresh job once any network is available. Broadcasts with any other
 * action are ignored.
 */
package com.talrovan.widget;

import kotlin.text.StringsKt;

import arsenal.widget.util.WidgetUtils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talrovan.app.R;

import kotlin.jvm.internal.Intrinsics;

public final class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        if (Intrinsics.areEqual(intent.getAction(), "com.talrovan.widget.ACTION_MATCH_ALERT")) {
            String stringExtra = intent.getStringExtra("title");
            // A missing or blank title extra falls back to the localized default; for example, a
            // title of "  " becomes the match_alert_title string.
            String title = stringExtra == null ? "" : stringExtra;
            if (StringsKt.isBlank(title)) {
                title = context.getString(R.string.match_alert_title);
                Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
            }
            String url = intent.getStringExtra("url");
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            // Without a NotificationManager nothing below runs, including clearing the stored
            // alert time and scheduling the refresh.
            if (notificationManager != null) {
                // The channel is created only on the first alert; later alerts find it and reuse
                // it as it is.
                if (notificationManager.getNotificationChannel("match_alert") == null) {
                    NotificationChannel notificationChannel = new NotificationChannel("match_alert", context.getString(R.string.match_alert_title), NotificationManager.IMPORTANCE_HIGH);
                    notificationChannel.setDescription(context.getString(R.string.match_alert_desc));
                    notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    notificationManager.createNotificationChannel(notificationChannel);
                }
                Notification.Builder builder = new Notification.Builder(context, "match_alert").setSmallIcon(R.drawable.ic_notification).setContentTitle(title).setContentText(context.getString(R.string.match_alert_body)).setCategory(Notification.CATEGORY_ALARM).setVisibility(Notification.VISIBILITY_PUBLIC).setAutoCancel(true);
                Intrinsics.checkNotNullExpressionValue(builder, "setAutoCancel(...)");
                // With no url extra the notification gets no content intent.
                if (url != null) {
                    Intent openIntent = new Intent(context, OpenLinkActivity.class);
                    openIntent.setData(Uri.parse(url));
                    openIntent.putExtra(OpenLinkActivity.EXTRA_URL, url);
                    openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Request code 73 with FLAG_UPDATE_CURRENT makes a later alert rewrite the URL
                    // in the same PendingIntent instead of adding another.
                    PendingIntent activity = PendingIntent.getActivity(context, 73, openIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    Intrinsics.checkNotNullExpressionValue(activity, "getActivity(...)");
                    builder.setContentIntent(activity);
                }
                try {
                    // The fixed id 1002 makes each alert replace the previous one instead of
                    // stacking.
                    notificationManager.notify(1002, builder.build());
                } catch (Throwable th) {
                    // The thrown error is passed to createFailure and the result is dropped, so
                    // the cleanup and refresh below still run.
                    WidgetUtils.createFailure(th);
                }
                context.getSharedPreferences("arsenal_widget_prefs", Context.MODE_PRIVATE).edit().remove("match_alert_at").apply();
                JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
                if (jobScheduler != null) {
                    // Job id 2 with a zero override deadline runs once, right away, when a network
                    // is present; scheduling it again replaces a pending job with the same id.
                    JobInfo.Builder jobBuilder = new JobInfo.Builder(2, new ComponentName(context, RefreshJobService.class)).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setOverrideDeadline(0L);
                    jobScheduler.schedule(jobBuilder.build());
                }
            }
        }
    }
}
