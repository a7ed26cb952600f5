package com.talrovan.widget;

import store.StripStore;

import arsenal.widget.util.WidgetUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import results.Failure;

import app.widget.StripNeighbors;
import app.widget.WidgetUpdater;

import kotlin.jvm.internal.Intrinsics;

public final class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        String action = intent.getAction();
        if (action != null) {
            // Switches on the hash first, then confirms with equals, since different strings can
            // share a hash.
            int hashCode = action.hashCode();
            if (hashCode == 798292259) {
                if (!action.equals("android.intent.action.BOOT_COMPLETED")) {
                    return;
                }
            } else if (hashCode != 1737074039 || !action.equals("android.intent.action.MY_PACKAGE_REPLACED")) {
                return;
            }
            // With no stored strip, null is passed to every step below.
            String string = context.getSharedPreferences("arsenal_widget_prefs", Context.MODE_PRIVATE).getString("strip_json", null);
            StripNeighbors stripNeighbors = null;
            if (string != null) {
                // A stored strip that fails to parse is treated as absent.
                Object parsed;
                try {
                    parsed = StripStore.parseStrip(string);
                } catch (Throwable th) {
                    parsed = WidgetUtils.createFailure(th);
                }
                if (!(parsed instanceof Failure)) {
                    stripNeighbors = (StripNeighbors) parsed;
                }
            }
            // Redraws the widgets and the lockscreen card from the stored strip, sets the match
            // alert again (or cancels it when null), then re-registers the periodic refresh and the
            // job after boot or app update.
            WidgetUpdater.updateAllWidgets(context, stripNeighbors);
            NewsWidgetProvider.Companion.refreshIfDue(context);
            WidgetUtils.showLockscreenCard(context, stripNeighbors);
            StripStore.scheduleMatchAlert(context, stripNeighbors);
            WidgetUtils.schedulePeriodicRefresh(context);
            WidgetUtils.scheduleRefreshJob(context);
        }
    }
}
