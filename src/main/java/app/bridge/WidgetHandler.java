/*
 * Serves the Flutter widget settings channel. It reports a status map of placed home-screen
 * widgets, notification state, stored match data and the next match, asks the launcher to pin one
 * of three widget kinds, reschedules refreshes, and toggles the lock screen card and the match
 * alert. Match data comes from the JSON strip in the "arsenal_widget_prefs" preferences, parsed
 * through StripStore, and the status is rebuilt on every call. Enabling either toggle on API 33+
 * without the notification grant requests it and parks the Flutter result in pendingResult.
 */
package app.bridge;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import kotlin.collections.MapsKt;

import com.talrovan.app.MainActivity;
import com.talrovan.widget.HeroMatchWidgetProvider;
import com.talrovan.widget.NewsWidgetProvider;
import com.talrovan.widget.NextMatchWidgetProvider;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.time.ZonedDateTime;
import java.util.Map;

import kotlin.Pair;

import results.Failure;

import kotlin.jvm.internal.Intrinsics;

import store.StripStore;

import arsenal.widget.util.WidgetUtils;

import app.widget.Match;
import app.widget.PersianDateUtils;
import app.widget.StripNeighbors;

public final class WidgetHandler implements MethodChannel.MethodCallHandler {

    /**
     * Flutter result held unanswered while a notification permission request is open; at most one
     * is held, because a newer request answers the older one first.
     */
    public MethodChannel.Result pendingResult;
    // Which setting waits for the notification permission: true for the lock screen card, false for the match alert.
    public boolean pendingLockScreen;
    public final MainActivity activity;

    public WidgetHandler(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns at once when the requested state equals what StripStore reports, so repeated calls
     * don't reschedule anything. Enabling writes the flag, schedules periodic refresh, schedules
     * the alert against the next-match neighbors parsed from the stored strip, then schedules a
     * refresh job. Disabling writes the flag and cancels the alert.
     */
    public final void applyMatchAlert(boolean enabled) {
        Context context = this.activity;
        SharedPreferences sharedPreferences = context.getSharedPreferences("arsenal_widget_prefs", Context.MODE_PRIVATE);
        if (enabled == StripStore.isMatchAlertEnabled(context)) {
            return;
        }
        sharedPreferences.edit().putBoolean("match_alert_enabled", enabled).apply();
        if (enabled) {
            WidgetUtils.schedulePeriodicRefresh(context);
            SharedPreferences sharedPreferences2 = context.getSharedPreferences("arsenal_widget_prefs", Context.MODE_PRIVATE);
            StripNeighbors stripNeighbors = null;
            String string = sharedPreferences2.getString("strip_json", null);
            // A parse that throws is wrapped as a Failure and treated as no data. The alert
            // is still scheduled, with null neighbors.
            if (string != null) {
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
            StripStore.scheduleMatchAlert(context, stripNeighbors);
            WidgetUtils.scheduleRefreshJob(context);
            return;
        }
        StripStore.cancelMatchAlert(context);
    }

    /**
     * Builds a fresh map on each call from preferences, AppWidgetManager and the permission state.
     * Missing or unparsable strip data gives hasData false and null match fields rather than an
     * error.
     */
    public final Map buildStatus() {
        Object parsed;
        Context context = this.activity;
        String string = context.getSharedPreferences("arsenal_widget_prefs", Context.MODE_PRIVATE).getString("strip_json", null);
        StripNeighbors stripNeighbors = null;
        if (string == null) {
            parsed = null;
        } else {
            try {
                parsed = StripStore.parseStrip(string);
            } catch (Throwable th) {
                parsed = WidgetUtils.createFailure(th);
            }
        }
        // With no stored string, parsed is null, which is not a Failure, so the cast yields null
        // and the same no-data path is taken.
        if (!(parsed instanceof Failure)) {
            stripNeighbors = (StripNeighbors) parsed;
        }
        Match match = stripNeighbors != null ? stripNeighbors.next : null;
        String dateIso;
        // Null when there is no next match or it has no dateIso; otherwise the ISO string is
        // parsed once here and formatted twice below.
        ZonedDateTime dateTime = (match == null || (dateIso = match.dateIso) == null) ? null : PersianDateUtils.parseDateTime(dateIso);
        Pair[] entries = new Pair[13];
        // Counts of placed instances per widget provider; 0 means none of that kind is on any home
        // screen.
        entries[0] = new Pair("placedMatch", Integer.valueOf(AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, NextMatchWidgetProvider.class)).length));
        entries[1] = new Pair("placedHero", Integer.valueOf(AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, HeroMatchWidgetProvider.class)).length));
        entries[2] = new Pair("placedNews", Integer.valueOf(AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, NewsWidgetProvider.class)).length));
        AppWidgetManager appWidgetManager = context.getSystemService(AppWidgetManager.class);
        // getSystemService can return null, in which case pinning is reported as unsupported.
        entries[3] = new Pair("pinSupported", appWidgetManager != null ? Boolean.valueOf(appWidgetManager.isRequestPinAppWidgetSupported()) : Boolean.FALSE);
        entries[4] = new Pair("lockScreen", Boolean.valueOf(context.getSharedPreferences("arsenal_widget_prefs", Context.MODE_PRIVATE).getBoolean("lockscreen_card_enabled", false)));
        entries[5] = new Pair("alert", Boolean.valueOf(context.getSharedPreferences("arsenal_widget_prefs", Context.MODE_PRIVATE).getBoolean("match_alert_enabled", false)));
        // Before API 33, posting notifications needs no runtime grant, so it counts as allowed.
        entries[6] = new Pair("notificationsAllowed", Boolean.valueOf(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || context.checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED));
        entries[7] = new Pair("hasData", Boolean.valueOf(stripNeighbors != null));
        // 0 when no fetch time was ever stored.
        entries[8] = new Pair("fetchedAt", Long.valueOf(context.getSharedPreferences("arsenal_widget_prefs", Context.MODE_PRIVATE).getLong("strip_fetched_at", 0L)));
        // A home name "A" and away name "B" give "A - B".
        entries[9] = new Pair("matchTitle", match != null ? match.homeName + " - " + match.awayName : null);
        entries[10] = new Pair("matchDate", dateTime != null ? PersianDateUtils.formatInTehran("EEEE d MMMM", dateTime) : null);
        entries[11] = new Pair("matchTime", dateTime != null ? PersianDateUtils.formatInTehran("HH:mm", dateTime) : null);
        entries[12] = new Pair("matchCompetition", match != null ? match.competition : null);
        // The 13 keys are all distinct, so the map holds 13 entries, several of which may have
        // null values.
        return MapsKt.mapOf(entries);
    }

    @Override // io.flutter.plugin.common.MethodChannel.MethodCallHandler
    public final void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(methodCall, "call");
        Intrinsics.checkNotNullParameter(result, "result");
        String method = methodCall.method;
        MainActivity activity = this.activity;
        if (method != null) {
            // Each case checks the hash and then equals, so only the exact names listed reach a
            // branch.
            switch (method.hashCode()) {
                case -892481550:
                    if (method.equals("status")) {
                        result.success(buildStatus());
                        return;
                    }
                    break;
                case 110997:
                    if (method.equals("pin")) {
                        String type = (String) methodCall.argument("type");
                        // A missing type, or one other than hero, news or match, answers false
                        // rather than an error.
                        if (type != null) {
                            int typeHashCode = type.hashCode();
                            Class cls = null;
                            switch (typeHashCode) {
                                case 3198970:
                                    if (type.equals("hero")) {
                                        cls = HeroMatchWidgetProvider.class;
                                    }
                                    break;
                                case 3377875:
                                    if (type.equals("news")) {
                                        cls = NewsWidgetProvider.class;
                                    }
                                    break;
                                case 103668165:
                                    if (type.equals("match")) {
                                        cls = NextMatchWidgetProvider.class;
                                    }
                                    break;
                            }
                            if (cls == null) {
                                result.success(Boolean.FALSE);
                                return;
                            }
                            AppWidgetManager appWidgetManager = activity.getSystemService(AppWidgetManager.class);
                            boolean pinned = false;
                            // requestPinAppWidget only reports whether the request was handed to
                            // the launcher, not whether the user placed the widget. Without a
                            // manager or pin support the answer is false.
                            if (appWidgetManager != null && appWidgetManager.isRequestPinAppWidgetSupported()) {
                                pinned = appWidgetManager.requestPinAppWidget(new ComponentName(activity, cls), null, null);
                            }
                            result.success(Boolean.valueOf(pinned));
                            return;
                        }
                        result.success(Boolean.FALSE);
                        return;
                    }
                    break;
                case 1085444827:
                    if (method.equals("refresh")) {
                        // The returned status reflects the stored data at the time of the call,
                        // not the outcome of the refresh just scheduled.
                        WidgetUtils.schedulePeriodicRefresh(activity);
                        WidgetUtils.scheduleRefreshJob(activity);
                        result.success(buildStatus());
                        return;
                    }
                    break;
                case 1353100153:
                    if (method.equals("setLockScreen")) {
                        Boolean enabledArg = (Boolean) methodCall.argument("enabled");
                        // A missing enabled argument counts as false, which disables the setting.
                        boolean enabled = enabledArg != null ? enabledArg.booleanValue() : false;
                        // Disabling never needs the permission; enabling goes ahead at once below
                        // API 33 or when POST_NOTIFICATIONS is already granted.
                        if (!enabled || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED) {
                            WidgetUtils.setLockscreenCardEnabled(activity, enabled);
                            result.success(buildStatus());
                            return;
                        }
                        // Answer any earlier waiting call before this one waits for the permission result.
                        MethodChannel.Result previous = this.pendingResult;
                        if (previous != null) {
                            previous.success(buildStatus());
                        }
                        // The call stays unanswered here, and pendingLockScreen true marks the
                        // lock screen card as the setting that waits for the permission.
                        this.pendingResult = result;
                        this.pendingLockScreen = true;
                        activity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 4101);
                        return;
                    }
                    break;
                case 1387612698:
                    if (method.equals("setAlert")) {
                        Boolean enabledArg = (Boolean) methodCall.argument("enabled");
                        boolean enabled = enabledArg != null ? enabledArg.booleanValue() : false;
                        if (!enabled || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED) {
                            // applyMatchAlert may skip all work when the state is unchanged, but
                            // the status is returned either way.
                            applyMatchAlert(enabled);
                            result.success(buildStatus());
                            return;
                        }
                        MethodChannel.Result previous = this.pendingResult;
                        if (previous != null) {
                            previous.success(buildStatus());
                        }
                        this.pendingResult = result;
                        // Same parking path as setLockScreen, with false marking the match alert
                        // as the waiting setting. A toggle call made while the other one waits
                        // answers that one first, so only the latest stays pending.
                        this.pendingLockScreen = false;
                        activity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 4101);
                        return;
                    }
                    break;
            }
        }
        // Reached for a null method, an unknown name, or a name whose hash matched a case but
        // failed equals.
        result.notImplemented();
    }
}
