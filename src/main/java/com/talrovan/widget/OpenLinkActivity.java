/*
 * Opens a link taken from the launching intent with a view intent that carries the Custom Tabs
 * extras for session, toolbar color and title. It then queues refresh job 2 and finishes at once,
 * without setting any content of its own.
 */
package com.talrovan.widget;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.talrovan.app.R;

import app.widget.OpenLinkCompanion;

public final class OpenLinkActivity extends Activity {
    public static final String EXTRA_URL = "com.talrovan.widget.EXTRA_URL";
    private static final String EXTRA_SHOW_TITLE = "android.support.customtabs.extra.TITLE_VISIBILITY";
    private static final String EXTRA_TOOLBAR_COLOR = "android.support.customtabs.extra.TOOLBAR_COLOR";
    private static final String EXTRA_SESSION = "android.support.customtabs.extra.SESSION";
    public static final OpenLinkCompanion Companion = new OpenLinkCompanion();

    @Override // android.app.Activity
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        // The URL comes from EXTRA_URL first, then from the intent's data URI, and last from a
        // fixed default, so Uri.parse is never given null.
        String stringExtra = intent == null ? null : intent.getStringExtra(EXTRA_URL);
        if (stringExtra == null) {
            Intent dataIntent = getIntent();
            Uri uri = dataIntent == null ? null : dataIntent.getData();
            stringExtra = uri == null ? null : uri.toString();
            if (stringExtra == null) {
                stringExtra = "https://clubnews.example";
            }
        }
        Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(stringExtra));
        // NEW_TASK starts the viewer in a task of its own, apart from this activity, which
        // finishes right after.
        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // An empty session extra asks the browser to open the link as a Custom Tab.
        Bundle extras = new Bundle();
        extras.putBinder(EXTRA_SESSION, null);
        viewIntent.putExtras(extras);
        // The toolbar color is the widget_surface color resource, resolved against the current
        // theme.
        viewIntent.putExtra(EXTRA_TOOLBAR_COLOR, getResources().getColor(R.color.widget_surface, getTheme()));
        // A title visibility of 1 asks the tab to show the page title.
        viewIntent.putExtra(EXTRA_SHOW_TITLE, 1);
        // If no app can handle the view intent, the exception is caught and the activity still
        // schedules the job and finishes.
        try {
            startActivity(viewIntent);
        } catch (ActivityNotFoundException e) {
        }
        JobScheduler jobScheduler = getSystemService(JobScheduler.class);
        if (jobScheduler != null) {
            JobInfo.Builder jobBuilder = new JobInfo.Builder(2, new ComponentName(this, RefreshJobService.class)).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setOverrideDeadline(0L);
            jobScheduler.schedule(jobBuilder.build());
        }
        // Finishing in onCreate keeps the activity off the back stack once the link is handed off.
        finish();
    }
}
