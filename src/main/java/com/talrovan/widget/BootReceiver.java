package com.talrovan.widget;

import store.StripStore;

import arsenal.widget.util.WidgetUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import l2.e_2;

import app.widget.StripNeighbors;
import app.widget.WidgetUpdater;

import y2.h_2;

public final class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        h_2.e("context", context);
        h_2.e("intent", intent);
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
            String string = context.getSharedPreferences("arsenal_widget_prefs", 0).getString("strip_json", null);
            StripNeighbors stripNeighbors = null;
            if (string != null) {
                // A stored strip that fails to parse is treated as absent.
                Object parsed;
                try {
                    parsed = StripStore.parse(string);
                } catch (Throwable th) {
                    parsed = WidgetUtils.wrapFailure(th);
                }
                if (!(parsed instanceof e_2)) {
                    stripNeighbors = (StripNeighbors) parsed;
                }
            }
            // Redraws the widgets and the lockscreen card from the stored strip, saves it back
            // even when null, then re-registers the periodic refresh and the job after boot or app
            // update.
            WidgetUpdater.updateAllWidgets(context, stripNeighbors);
            NewsWidgetProvider.Companion.refreshIfDue(context);
            WidgetUtils.showLockscreenCard(context, stripNeighbors);
            StripStore.save(context, stripNeighbors);
            WidgetUtils.schedulePeriodicRefresh(context);
            WidgetUtils.scheduleRefreshJob(context);
        }
    }
}
