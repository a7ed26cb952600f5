/*
 * Drives the Flutter method channels that MainActivity registers, sending each MethodCall through
 * the engine's binary messenger and capturing the answer in a Reply. It covers the widgets channel
 * (status, pin, refresh and the permission-gated settings), the install-source channel and the APK
 * install channel. setLockScreen and setAlert can wait on the notification permission dialog,
 * which answerPermission completes, so tests read Reply.answers before and after. Preferences,
 * placed widgets and package-manager state are set through Robolectric shadows and Fixtures before
 * the call that depends on them.
 */
package com.talrovan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Fixtures.app;
import static support.Fixtures.pendingJobIds;
import static support.Fixtures.prefs;
import static support.Fixtures.strip;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;

import com.talrovan.widget.NewsWidgetProvider;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {
    private static final String WIDGETS = "talrovan/widgets";
    private static final String INSTALL = "com.talrovan.app/apk_install";
    private static final String[] NOTIFICATIONS = {Manifest.permission.POST_NOTIFICATIONS};
    /**
     * A fresh activity per test, built in launch(); its Flutter engine holds the channel handlers.
     */
    private MainActivity activity;

    /** One answer from the app, as the Flutter UI would receive it. */
    static final class Reply implements MethodChannel.Result {
        Object value;
        String error;
        String message;
        /**
         * Counts every callback of any kind, so 0 shows a call still pending and 1 a single
         * answer.
         */
        int answers;
        boolean notImplemented;

        public void success(Object result) {
            value = result;
            answers++;
        }

        public void error(String code, String errorMessage, Object details) {
            error = code;
            message = errorMessage;
            answers++;
        }

        public void notImplemented() {
            notImplemented = true;
            answers++;
        }

        Map<?, ?> status() {
            // Status-returning calls answer with their map as the success value, so this only
            // holds after success.
            return (Map<?, ?>) value;
        }
    }

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        // Calls the handler answers at once fill the Reply before this returns; the others stay at
        // zero answers until a later event completes them.
        activity.getFlutterEngine().getDartExecutor().getBinaryMessenger().send(channel, new MethodCall(method, arguments), reply);
        return reply;
    }

    private static Map<String, Object> enabled(boolean on) {
        // The argument map that setAlert and setLockScreen read.
        return Collections.singletonMap("enabled", on);
    }

    @Test
    public void startRegistersTheThreeChannels() {
        for (String channel : new String[]{WIDGETS, "com.talrovan.app/install_source", INSTALL}) {
            // An unknown method reports notImplemented on each of the three channels, which shows
            // a handler is attached to each.
            assertTrue(call(channel, "unknown", null).notImplemented);
        }
        // The status map always holds 13 keys, even before any data is stored.
        assertEquals(13, call(WIDGETS, "status", null).status().size());
        assertFalse(call(INSTALL, "canInstall", null).notImplemented);
    }

    @Test
    public void statusDescribesTheNextMatch() {
        Map<?, ?> empty = call(WIDGETS, "status", null).status();
        // With no stored strip, hasData is false and the match fields are null.
        assertEquals(false, empty.get("hasData"));
        assertNull(empty.get("matchTitle"));
        assertNull(empty.get("matchTime"));
        // Places one news widget so placedNews counts 1.
        shadowOf(AppWidgetManager.getInstance(activity)).createWidget(NewsWidgetProvider.class, com.talrovan.widget.R.layout.widget_news);
        // The fetch time 42 is reported back unchanged as fetchedAt.
        prefs().edit().putString("strip_json", strip()).putLong("strip_fetched_at", 42L).commit();
        Map<?, ?> status = call(WIDGETS, "status", null).status();
        // Compared as lists, so the key order of the status map is part of the contract, not just
        // the key set.
        assertEquals(Arrays.asList("placedMatch", "placedHero", "placedNews", "pinSupported", "lockScreen", "alert", "notificationsAllowed", "hasData", "fetchedAt", "matchTitle", "matchDate", "matchTime", "matchCompetition"), Arrays.asList(status.keySet().toArray()));
        assertEquals(1, status.get("placedNews"));
        assertEquals(true, status.get("hasData"));
        assertEquals(42L, status.get("fetchedAt"));
        assertEquals("Arsenal - Chelsea", status.get("matchTitle"));
        // The time is two Persian digits, a colon and two more; the date is three space-separated
        // words with Persian digits in the middle.
        assertTrue(((String) status.get("matchTime")).matches("[۰-۹]{2}:[۰-۹]{2}"));
        assertTrue(((String) status.get("matchDate")).matches("\\S+ [۰-۹]+ \\S+"));
        assertEquals("Premier League", status.get("matchCompetition"));
    }

    @Test
    public void pinAsksTheLauncherOnlyForKnownTypes() {
        // Without launcher pin support every pin answers false, whatever the type.
        assertEquals(false, call(WIDGETS, "pin", Collections.singletonMap("type", "hero")).value);
        shadowOf(AppWidgetManager.getInstance(activity)).setRequestPinAppWidgetSupported(true);
        // With support, only hero, news and match are accepted; an unknown type or missing
        // arguments answer false.
        for (String type : new String[]{"hero", "news", "match"}) {
            assertEquals(true, call(WIDGETS, "pin", Collections.singletonMap("type", type)).value);
        }
        assertEquals(false, call(WIDGETS, "pin", Collections.singletonMap("type", "score")).value);
        assertEquals(false, call(WIDGETS, "pin", null).value);
    }

    @Test
    public void refreshSchedulesBothJobsAndAnswersTheStatus() {
        assertEquals(13, call(WIDGETS, "refresh", null).status().size());
        // Refresh answers the same 13-key status and schedules jobs 1 and 2.
        assertEquals(Arrays.asList(1, 2), pendingJobIds());
    }

    /** The system's answer to the permission dialog, delivered as the platform delivers it. */
    private void answerPermission(int result) {
        // Takes the permission request the activity started for a result and returns the result
        // codes in the extras the platform uses; 0 is granted and -1 denied.
        ShadowActivity shadow = shadowOf(activity);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", NOTIFICATIONS)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    @Test
    public void settingsWaitForTheNotificationPermission() {
        shadowOf((Application) app()).denyPermissions(NOTIFICATIONS);
        // Turning the alert off needs no permission, so it answers at once with alert false.
        assertEquals(false, call(WIDGETS, "setAlert", enabled(false)).status().get("alert"));

        Reply lockScreen = call(WIDGETS, "setLockScreen", enabled(true));
        // Enabling while denied leaves the reply pending and requests the permission with code
        // 4101.
        assertEquals(0, lockScreen.answers);
        assertEquals(4101, shadowOf(activity).getLastRequestedPermission().requestCode);
        answerPermission(0);
        // A granted answer completes the pending reply with lockScreen true.
        assertEquals(true, lockScreen.status().get("lockScreen"));

        Reply alert = call(WIDGETS, "setAlert", enabled(true));
        assertEquals(0, alert.answers);
        answerPermission(-1);
        // A denied answer completes it with alert still false.
        assertEquals(false, alert.status().get("alert"));

        Reply older = call(WIDGETS, "setAlert", enabled(true));
        call(WIDGETS, "setLockScreen", enabled(true));
        // Starting another gated call answers the older pending reply at once, with alert still
        // false, so no reply is left hanging.
        assertEquals(1, older.answers);
        assertEquals(false, older.status().get("alert"));

        shadowOf((Application) app()).grantPermissions(NOTIFICATIONS);
        // Once the permission is held, setAlert answers straight away.
        assertEquals(true, call(WIDGETS, "setAlert", enabled(true)).status().get("alert"));
    }

    @Test
    public void installerSourceAnswersTheRecordedInstaller() {
        // No installer recorded means a null answer, not an error.
        assertNull(call("com.talrovan.app/install_source", "installer", null).value);
        shadowOf(activity.getPackageManager()).setInstallSourceInfo(activity.getPackageName(), "com.android.vending", "com.android.vending");
        assertEquals("com.android.vending", call("com.talrovan.app/install_source", "installer", null).value);
    }

    @Test
    public void installStartsThePackageInstallerForAFileUnderTheProvider() throws Exception {
        File apk = new File(activity.getCacheDir(), "update.apk");
        assertTrue(apk.createNewFile());
        // The install answers true and starts a view intent with a content URI from the
        // updateprovider authority, the APK MIME type and a read grant.
        assertEquals(true, call(INSTALL, "install", Collections.singletonMap("path", apk.getPath())).value);
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("com.talrovan.app.updateprovider", installer.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // A blank path or no arguments is rejected as bad_args before any file check.
        assertEquals("bad_args", call(INSTALL, "install", Collections.singletonMap("path", " ")).error);
        assertEquals("bad_args", call(INSTALL, "install", null).error);
        Reply absent = call(INSTALL, "install", Collections.singletonMap("path", apk.getPath() + ".gone"));
        assertEquals("install_failed", absent.error);
        // A missing file gives install_failed, and the message names the path that was tried.
        assertEquals("APK not found at " + apk.getPath() + ".gone", absent.message);

        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // canInstall follows the package manager's install permission.
        assertEquals(true, call(INSTALL, "canInstall", null).value);
        Reply settings = call(INSTALL, "openInstallPermissionSettings", null);
        // openInstallPermissionSettings answers once and opens the unknown-sources settings with
        // this package's URI.
        assertEquals(1, settings.answers);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", opened.getAction());
        assertNotNull(opened.getData());
        assertEquals("package:com.talrovan.app", opened.getData().toString());
    }
}
