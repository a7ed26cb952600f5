/*
 * Exercises ObjectFactory's static JSON and path helpers and the instance methods whose behaviour
 * depends on the kind number given to the constructor. The same kind gives different results from
 * different methods. Kind 0 yields a MessageDigest engine, a list summary and a SchedulerConfig,
 * while kind 14 yields a KeyFactory engine and a LinkedHashMap, so each test pairs a kind with the
 * call it checks.
 */
package app.helpers;

import static app.football.ObjectFactory.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.RectF;
import androidx.preference.*;
import app.football.ObjectFactory;
import app.widget.Match;
import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.talrovan.app.R;
import java.security.*;
import java.util.*;
import java.util.concurrent.ConcurrentSkipListMap;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ObjectFactoryTest {
    /**
     * The Robolectric application is needed to build preferences and to resolve R.string.not_set
     * for comparison.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void parseMatchReadsCapitalisedKeysAndNulls() throws Exception {
        // Keys arrive in mixed case ("Id", "AGoal", "HomeSlug"), and both the text 'null' and JSON
        // null appear, so one object checks the capitalised-key fallback and both null forms.
        Match m = parseMatch(new JSONObject("{Id:7, competition:'null', awayName:'Man City',"
                + " dateIso:'null', hGoal:null, AGoal:0, HomeSlug:'arsenal', leagueSlug:'premier-league'}"));
        assertEquals(7, m.id);
        // The text 'null' becomes an empty competition, yet dateIso comes back null, so the two
        // fields treat that text differently.
        assertEquals("", m.competition);
        assertNull(m.dateIso);
        // JSON null keeps the goal null, while 0 stays a real zero; a score can only be told apart
        // from "not played" this way.
        assertNull(m.hGoal);
        assertEquals(Integer.valueOf(0), m.aGoal);
        // The URL joins leagueSlug, then id, then the home slug and the away name lower-cased with
        // spaces turned to hyphens: "Man City" becomes "man-city".
        assertEquals("https://clubsite.example/matchs/premier-league/7-arsenal-vs-man-city", m.matchUrl());

        Match empty = parseMatch(new JSONObject("{}"));
        assertNull(empty.aGoal);
        // With no keys, id falls back to 0, the league segment to "all" and the slug to "match".
        assertEquals("https://clubsite.example/matchs/all/0-match", empty.matchUrl());
        // A home name with no Latin letters slugs to "home", while the away name is trimmed and
        // lower-cased, giving "home-vs-chelsea".
        assertEquals("home-vs-chelsea", parseMatch(new JSONObject("{homeName:'آرسنال', awayName:' Chelsea '}")).matchSlug());
    }

    @Test
    public void capitalizeKeyIfMissingPrefersExistingKey() throws Exception {
        JSONObject o = new JSONObject("{id:1, Id:2}");
        // The key as given wins when present, even though "Id" also exists.
        assertEquals("id", capitalizeKeyIfMissing(o, "id"));
        // "homeId" is absent, so the first letter is upper-cased and "HomeId" is returned without
        // checking that it exists.
        assertEquals("HomeId", capitalizeKeyIfMissing(o, "homeId"));
        // An empty key comes back empty instead of failing on a missing first character.
        assertEquals("", capitalizeKeyIfMissing(o, ""));
    }

    @Test
    public void createLineSpansEndPoints() {
        RectF bounds = new RectF();
        createLine(5, 8, 1, 2).computeBounds(bounds, true);
        // The path's bounds must run from (1,2) to (5,8), so both given points lie on it.
        assertEquals(new RectF(1, 2, 5, 8), bounds);
    }

    @Test
    public void cryptoEngineByKind() throws Exception {
        ObjectFactory digests = new ObjectFactory(0), keys = new ObjectFactory(14);
        // A null provider means a default lookup; passing that engine's provider back must give an
        // engine from the same provider.
        MessageDigest md = (MessageDigest) digests.getInstance("SHA-256", null);
        assertEquals("SHA-256", md.getAlgorithm());
        assertSame(md.getProvider(), ((MessageDigest) digests.getInstance("SHA-256", md.getProvider())).getProvider());
        KeyFactory kf = (KeyFactory) keys.getInstance("RSA", null);
        assertEquals("RSA", kf.getAlgorithm());
        assertSame(kf.getProvider(), ((KeyFactory) keys.getInstance("RSA", kf.getProvider())).getProvider());
    }

    @Test
    public void listPreferenceSummaryShowsChosenEntry() {
        ListPreference lp = new ListPreference(app);
        // With no entries and no value set, the summary is the not_set string.
        assertEquals(app.getString(R.string.not_set), new ObjectFactory(0).provideSummary(lp));
        lp.setEntries(new CharSequence[] {"Light", "Dark"});
        lp.setEntryValues(new CharSequence[] {"l", "d"});
        // The summary is the entry at the value's index: "d" sits at index 1 of the values, so
        // "Dark" is shown.
        lp.setValue("d");
        assertEquals("Dark", new ObjectFactory(0).provideSummary(lp));
        // The preference is cast to ListPreference, so a plain Preference throws instead of
        // getting a summary.
        assertThrows(ClassCastException.class, () -> new ObjectFactory(0).provideSummary(new Preference(app)));
    }

    @Test
    public void schedulerConfigCoversEveryPriority() {
        SchedulerConfig cfg = (SchedulerConfig) new ObjectFactory(0).get();
        assertEquals(EnumSet.allOf(Priority.class), cfg.values.keySet());
        // Deltas are in milliseconds: 30 s for DEFAULT, 1 s for HIGHEST with no flags, and one day
        // for VERY_LOW, which alone requires device idle here.
        assertEquals(30_000L, cfg.values.get(Priority.DEFAULT).delta);
        assertEquals(1_000L, cfg.values.get(Priority.HIGHEST).delta);
        assertTrue(cfg.values.get(Priority.HIGHEST).flags.isEmpty());
        assertEquals(86_400_000L, cfg.values.get(Priority.VERY_LOW).delta);
        assertEquals(Set.of(SchedulerConfig.Flag.DEVICE_IDLE), cfg.values.get(Priority.VERY_LOW).flags);
    }

    @Test
    public void collectionConstructorsByKind() {
        // The no-argument construct() picks the collection type by kind: 4 gives a LinkedHashSet,
        // 5 a ConcurrentSkipListMap and 14 a LinkedHashMap.
        assertEquals(LinkedHashSet.class, new ObjectFactory(4).construct().getClass());
        assertEquals(ConcurrentSkipListMap.class, new ObjectFactory(5).construct().getClass());
        assertEquals(LinkedHashMap.class, new ObjectFactory(14).construct().getClass());
    }
}
