/*
 * Keeps a fixed map from the next-match and hero widget provider classes to the kind each one
 * draws. It uses this map to ask AppWidgetManager whether any of those widgets exist and to redraw
 * all of them with one strip. The news provider is not in the map, so neither method touches news
 * widgets.
 */
package app.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import kotlin.Pair;

import kotlin.collections.MapsKt;

import com.talrovan.widget.HeroMatchWidgetProvider;
import com.talrovan.widget.NextMatchWidgetProvider;

import arsenal.widget.util.WidgetUtils;

import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class WidgetUpdater {
    // Widget provider classes mapped to the surface each of them renders
    public static final Object providers;

    static {
        Pair[] entries = new Pair[2];
        entries[0] = new Pair(NextMatchWidgetProvider.class, WidgetKind.WIDGET_CRESTS);
        entries[1] = new Pair(HeroMatchWidgetProvider.class, WidgetKind.WIDGET_HERO);
        providers = MapsKt.mapOf(entries);
    }

    public static boolean hasAnyWidget(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        Set providerClasses = ((Map) providers).keySet();
        if (providerClasses == null || !providerClasses.isEmpty()) {
            Iterator it = providerClasses.iterator();
            while (it.hasNext()) {
                // Stops at the first provider with at least one placed instance. With no instances
                // of either provider the loop runs out and false is returned.
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, (Class) it.next()));
                Intrinsics.checkNotNullExpressionValue(appWidgetIds, "getAppWidgetIds(...)");
                if (!(appWidgetIds.length == 0)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void updateAllWidgets(Context context, StripNeighbors stripNeighbors) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        Iterator it = ((Map) providers).entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            Class cls = (Class) entry.getKey();
            WidgetKind widgetKind = (WidgetKind) entry.getValue();
            // Providers with no instances are skipped. For the rest, one set of views is built per
            // kind and applied to all of that provider's ids together, with a null strip passed
            // through unchanged.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, cls));
            Intrinsics.checkNotNull(appWidgetIds);
            if (!(appWidgetIds.length == 0)) {
                appWidgetManager.updateAppWidget(appWidgetIds, WidgetUtils.buildWidgetViews(context, widgetKind, stripNeighbors));
            }
        }
    }
}
