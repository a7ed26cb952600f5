/*
 * Checks the next-match and hero widgets, the match alert toggle and its alarm, and boot handling,
 * all driven by the strip JSON stored in preferences. Each test writes preferences, places a
 * widget through the shadow AppWidgetManager so its provider renders, then reads the rendered
 * views or the shadow alarm, notification and job state. Broadcasts are delivered only by idle(),
 * so checks after sendBroadcast come after that call.
 */
package com.talrovan.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Fixtures.app;
import static support.Fixtures.idle;
import static support.Fixtures.pendingJobIds;
import static support.Fixtures.prefs;
import static support.Fixtures.strip;
import static support.Fixtures.text;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class MatchWidgetsTest {
    private final AppWidgetManager widgets = AppWidgetManager.getInstance(app());

    private View place(Class<? extends android.appwidget.AppWidgetProvider> provider, int layout) {
        // createWidget runs the provider's update and returns the new id; getViewFor gives the
        // views rendered for it.
        return shadowOf(widgets).getViewFor(shadowOf(widgets).createWidget(provider, layout));
    }

    @Test
    public void placedWidgetsShowTheStoredStrip() {
        prefs().edit().putString("strip_json", strip()).commit();
        // Both layouts use the same view ids, so one loop checks both cards.
        for (View card : new View[]{place(NextMatchWidgetProvider.class, R.layout.widget_match), place(HeroMatchWidgetProvider.class, R.layout.widget_hero)}) {
            assertEquals("Arsenal", text(card, R.id.widget_home_name));
            assertEquals("Chelsea", text(card, R.id.widget_away_name));
            // The countdown and the status time use Persian digits; the status ends in a time of
            // two digits, a colon and two digits.
            assertEquals("۳ روز و ۲ ساعت مانده", text(card, R.id.widget_empty_countdown));
            assertTrue(text(card, R.id.widget_status).matches(".+ · [۰-۹]{2}:[۰-۹]{2}"));
            assertEquals("Emirates", text(card, R.id.widget_venue));
            // The latest result reads the prefix string then "Arsenal ۳ - ۱ Spurs".
            assertEquals(app().getString(R.string.widget_latest_prefix) + " Arsenal ۳ - ۱ Spurs", text(card, R.id.widget_score));
            assertEquals(app().getString(R.string.widget_predict_admin), text(card, R.id.widget_predict));
            assertNotNull(((android.widget.ImageView) card.findViewById(R.id.widget_alert_toggle)).getDrawable());
        }
        // The hero is looked up by its provider's widget id to check parts only its layout has.
        View hero = shadowOf(widgets).getViewFor(widgets.getAppWidgetIds(new android.content.ComponentName(app(), HeroMatchWidgetProvider.class))[0]);
        assertEquals(View.VISIBLE, hero.findViewById(R.id.widget_expanded_countdown_bar).getVisibility());
        // The hero's predict label is drawn in the accent colour, so its button must be light.
        assertEquals(app().getColor(R.color.white), ((android.graphics.drawable.ColorDrawable) hero.findViewById(R.id.widget_predict).getBackground()).getColor());
        // Placing widgets schedules jobs 1 and 2.
        assertEquals(Arrays.asList(1, 2), pendingJobIds());
    }

    @Test
    public void withoutAStripTheCardShowsItsEmptyState() {
        View card = place(NextMatchWidgetProvider.class, R.layout.widget_match);
        // With no strip at all, the status reads loading and the predict button is hidden.
        assertEquals(app().getString(R.string.widget_status_loading), text(card, R.id.widget_status));
        assertEquals(View.GONE, card.findViewById(R.id.widget_predict).getVisibility());
        // Malformed JSON with a stored fetch time gives the idle status and hides the countdown
        // bar instead of failing.
        prefs().edit().putString("strip_json", "{not json").putLong("strip_fetched_at", 1L).commit();
        card = place(HeroMatchWidgetProvider.class, R.layout.widget_hero);
        assertEquals(app().getString(R.string.widget_status_idle), text(card, R.id.widget_status));
        assertEquals(View.GONE, card.findViewById(R.id.widget_expanded_countdown_bar).getVisibility());
    }

    @Test
    public void alertToggleSetsAndCancelsTheMatchAlertAndKeepsTheStrip() {
        prefs().edit().putString("strip_json", strip()).commit();
        View card = place(NextMatchWidgetProvider.class, R.layout.widget_match);
        // The toggle is an explicit broadcast to the provider, the same intent for both on and
        // off.
        Intent toggle = new Intent(app(), NextMatchWidgetProvider.class).setAction("com.talrovan.widget.ACTION_TOGGLE_ALERT");
        ShadowAlarmManager alarms = shadowOf(app().getSystemService(AlarmManager.class));

        app().sendBroadcast(toggle);
        idle();
        // The first toggle turns the alert on and schedules an alarm whose trigger time is also
        // saved in match_alert_at.
        assertTrue(prefs().getBoolean("match_alert_enabled", false));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(alarm.triggerAtTime, prefs().getLong("match_alert_at", 0L));
        // The alarm's PendingIntent targets AlarmReceiver and carries the match title and URL.
        Intent alert = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.talrovan.widget.ACTION_MATCH_ALERT", alert.getAction());
        assertEquals(AlarmReceiver.class.getName(), alert.getComponent().getClassName());
        assertEquals("Arsenal - Chelsea", alert.getStringExtra("title"));
        assertEquals("https://clubsite.example/matchs/premier-league/7-arsenal-vs-chelsea", alert.getStringExtra("url"));

        app().sendBroadcast(toggle);
        idle();
        // The second toggle turns it off, cancels the alarm and removes match_alert_at.
        assertFalse(prefs().getBoolean("match_alert_enabled", true));
        assertNull(alarms.getNextScheduledAlarm());
        assertFalse(prefs().contains("match_alert_at"));
        // The strip survives the toggle and the widget still renders it.
        assertEquals(strip(), prefs().getString("strip_json", null));
        assertEquals("Arsenal", text(shadowOf(widgets).getViewFor(widgets.getAppWidgetIds(new android.content.ComponentName(app(), NextMatchWidgetProvider.class))[0]), R.id.widget_home_name));
    }

    @Test
    public void theAlarmPostsTheMatchAlertAndQueuesARefresh() throws Exception {
        prefs().edit().putString("strip_json", strip()).putBoolean("match_alert_enabled", true).commit();
        // Schedules the alert directly, then fires the scheduled PendingIntent as the alarm would.
        store.StripStore.scheduleMatchAlert(app(), store.StripStore.parseStrip(strip()));
        shadowOf(app().getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
        idle();
        NotificationManager nm = app().getSystemService(NotificationManager.class);
        // The alert posts notification 1002; tapping it opens OpenLinkActivity with the match URL.
        Notification shown = shadowOf(nm).getNotification(1002);
        assertEquals("Arsenal - Chelsea", shown.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(OpenLinkActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("https://clubsite.example/matchs/premier-league/7-arsenal-vs-chelsea", open.getStringExtra(OpenLinkActivity.EXTRA_URL));
        assertFalse(prefs().contains("match_alert_at"));
        // Firing clears match_alert_at and queues only job 2.
        assertEquals(Arrays.asList(2), pendingJobIds());

        // A blank title extra falls back to the match_alert_title string.
        new AlarmReceiver().onReceive(app(), new Intent("com.talrovan.widget.ACTION_MATCH_ALERT").putExtra("title", " "));
        assertEquals(app().getString(R.string.match_alert_title), shadowOf(nm).getNotification(1002).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void bootRedrawsSettlesRepostsAndReschedules() {
        Application app = (Application) app();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        View card = place(HeroMatchWidgetProvider.class, R.layout.widget_hero);
        // Clears the jobs scheduled by placing the widget, so the later check sees only what boot
        // schedules.
        app.getSystemService(android.app.job.JobScheduler.class).cancelAll();
        prefs().edit().putString("strip_json", strip()).putBoolean("match_alert_enabled", true).putBoolean("lockscreen_card_enabled", true)
                .putLong("news_refreshing_at", System.currentTimeMillis() - 5000L).commit();

        // USER_PRESENT is ignored here: no jobs are scheduled.
        new BootReceiver().onReceive(app, new Intent("android.intent.action.USER_PRESENT"));
        assertEquals(Arrays.asList(), pendingJobIds());

        // After boot the widget is redrawn, the marker reset to 0, lock-screen card 1001 reposted,
        // the alert rescheduled in the future and jobs 1 and 2 queued.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        card = shadowOf(widgets).getViewFor(widgets.getAppWidgetIds(new android.content.ComponentName(app, HeroMatchWidgetProvider.class))[0]);
        assertEquals("Chelsea", text(card, R.id.widget_away_name));
        assertEquals(0L, prefs().getLong("news_refreshing_at", -1L));
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1001));
        assertTrue(prefs().getLong("match_alert_at", 0L) > System.currentTimeMillis());
        assertEquals(Arrays.asList(1, 2), pendingJobIds());
    }
}
