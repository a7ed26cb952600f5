/*
 * Shared helpers for the widget tests. They give the application context and the widget's
 * preferences file, and build match JSON in the feed's format with Tehran wall-clock times. They
 * also read a widget's text back out of the bitmap renderer's cache, list the pending job ids and
 * drain the main looper.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import app.widget.PersianDateUtils;
import app.widget.TextBitmapRenderer;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

/** Shared test data: stored strips, the app's preferences, and the text a widget view shows. */
public final class Fixtures {
    private Fixtures() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE, and the file name must match the one the app uses, or the tests
        // read a different store.
        return app().getSharedPreferences("arsenal_widget_prefs", 0);
    }

    /** Tehran wall-clock text of now plus the offset, as the feed writes dates. */
    public static String tehranIn(Duration offset) {
        // The time is formatted in the Tehran zone because FeedServer parses it as Tehran time, so
        // the instant comes back as now plus the offset, cut to the minute.
        return ZonedDateTime.now(PersianDateUtils.TEHRAN_ZONE).plus(offset).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    /**
     * goals is spliced in raw, so it must be empty or begin with a comma, e.g.
     * ",\"hGoal\":2,\"aGoal\":0". The crests are always arsenal.png and chelsea.png, whatever the
     * team names. A crestBase of "crests/" lets FeedServer turn them into full URLs.
     */
    public static String match(int id, String home, String away, String dateIso, String goals, String crestBase) {
        return "{\"id\":" + id + ",\"competition\":\"Premier League\",\"homeId\":4,\"awayId\":9,\"homeName\":\"" + home + "\",\"awayName\":\"" + away
                + "\",\"homeCrest\":\"" + crestBase + "arsenal.png\",\"awayCrest\":\"" + crestBase + "chelsea.png\",\"dateIso\":\"" + dateIso
                + "\",\"stadium\":\"Emirates\",\"homeSlug\":\"arsenal\",\"awaySlug\":\"chelsea\",\"leagueSlug\":\"premier-league\"" + goals + "}";
    }

    /** Next match three days and two hours ahead; previous one a week ago, won 3-1. */
    public static String strip() {
        // 74 × 60 + 30 = 4470 minutes, which is 3 days, 2 hours and 30 minutes ahead.
        return "{\"next\":" + match(7, "Arsenal", "Chelsea", tehranIn(Duration.ofMinutes(74 * 60 + 30)), "", "")
                + ",\"previous\":" + match(6, "Arsenal", "Spurs", tehranIn(Duration.ofDays(-7)), ",\"hGoal\":3,\"aGoal\":1", "") + "}";
    }

    /** The text drawn into the ImageView: TextBitmapRenderer keeps each bitmap under its text. */
    public static String text(View root, int id) {
        ImageView view = root.findViewById(id);
        // Gives null when the view holds no drawable or a drawable that is not a bitmap.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The bitmap is matched by identity against the renderer's cache. The key is taken to hold
        // the text before its first '|', so "Chelsea|…" yields "Chelsea".
        for (Map.Entry<String, Bitmap> entry : TextBitmapRenderer.BITMAP_CACHE.entrySet()) {
            if (entry.getValue() == bitmap) {
                return entry.getKey().substring(0, entry.getKey().indexOf('|'));
            }
        }
        return null;
    }

    public static List<Integer> pendingJobIds() {
        List<Integer> ids = new ArrayList<>();
        for (JobInfo job : app().getSystemService(JobScheduler.class).getAllPendingJobs()) {
            ids.add(job.getId());
        }
        // Sorting in natural order makes list comparisons independent of the order the scheduler
        // returns jobs in.
        ids.sort(null);
        return ids;
    }

    public static void idle() {
        // Runs every task queued on the paused main looper, such as widget updates posted by
        // background work.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
