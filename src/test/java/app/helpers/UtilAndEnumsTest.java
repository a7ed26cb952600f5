/*
 * Calls small utilities directly with fixed inputs: int and long binary search, one-shot future
 * completion, an enum entries list, a size-capped LRU bitmap cache, Tehran-zone date parsing,
 * Persian digits with score text, and the recent-match window. Only the recency test depends on
 * the current clock.
 */
package app.helpers;

import static app.widget.PersianDateUtils.*;
import static org.junit.Assert.*;

import static util.BinarySearchKt.*;

import app.football.ObjectFactory;
import androidx.concurrent.futures.AbstractResolvableFuture;
import androidx.concurrent.futures.ResolvableFuture;
import app.widget.BitmapLruCache;
import arsenal.widget.util.WidgetUtils;
import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import enums.EnumEntriesList;
import java.time.ZonedDateTime;
import java.util.*;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import util.Completer;

@RunWith(RobolectricTestRunner.class)
public class UtilAndEnumsTest {
    @Test
    public void binarySearchFindsOrGivesInsertionPoint() {
        int[] ints = {1, 3, 5, 7};
        // binarySearchInt takes (size, key, array); 5 is found at index 2.
        assertEquals(2, binarySearchInt(4, 5, ints));
        // 4 is missing with insertion point 2, so the result is -(2)-1 = -3.
        assertEquals(-3, binarySearchInt(4, 4, ints));
        // A size of 0 searches nothing, so even a present key gives -(0)-1 = -1.
        assertEquals(-1, binarySearchInt(0, 1, ints));
        long[] longs = {10, 20, 30};
        // binarySearchLong takes (array, size, key); 15 would insert at 1, giving -2.
        assertEquals(1, binarySearchLong(longs, 3, 20));
        assertEquals(-2, binarySearchLong(longs, 3, 15));
        assertEquals(-1, binarySearchLong(longs, 0, 10));
    }

    @Test
    public void completeExceptionallyKeepsFirstResult() {
        ResolvableFuture future = new ResolvableFuture();
        List<String> calls = new ArrayList<>();
        // The listener is added before completion and must run exactly once.
        future.addListener(() -> calls.add("done"));
        Exception first = new Exception();
        new Completer(future).completeExceptionally(first);
        // The second completion is ignored: the stored Failure keeps the first exception and the
        // listener ran only once.
        new Completer(future).completeExceptionally(new Exception());
        assertSame(first, ((AbstractResolvableFuture.Failure) future.value).exception);
        assertEquals(List.of("done"), calls);
    }

    @Test
    public void enumEntriesListRejectsForeignEnums() {
        // Entries follow Priority's declared order, which puts HIGHEST at index 2.
        EnumEntriesList list = new EnumEntriesList(Priority.values());
        assertTrue(list.contains(Priority.HIGHEST));
        assertEquals(2, list.indexOf(Priority.HIGHEST));
        // An entry of another enum type is rejected by both contains and indexOf, even if its
        // ordinal would be in range.
        assertFalse(list.contains(SchedulerConfig.Flag.DEVICE_IDLE));
        assertEquals(-1, list.indexOf(SchedulerConfig.Flag.DEVICE_IDLE));
        assertEquals(-1, list.indexOf(TimeUnit.DAYS));
        assertFalse(list.contains(TimeUnit.DAYS));
        // Out-of-range reads report "index: i, size: n"; here 5 against 3 entries.
        assertEquals("index: 5, size: 3", assertThrows(IndexOutOfBoundsException.class, () -> list.get(5)).getMessage());
    }

    @Test
    public void bitmapCacheEvictsLeastRecentPast96() {
        // Arguments are capacity 16, load factor 0.75 and access order true, so reads refresh an
        // entry's age.
        BitmapLruCache cache = new BitmapLruCache(16, 0.75f, true);
        for (int i = 0; i < 96; i++) cache.put("k" + i, null);
        // Reading k0 makes it most recent, so adding k96 evicts k1, the eldest untouched entry,
        // and size stays at the cap of 96.
        cache.get("k0");
        cache.put("k96", null);
        assertEquals(96, cache.size());
        assertTrue(cache.containsKey("k0"));
        assertFalse(cache.containsKey("k1"));
    }

    @Test
    public void parseDateTimeBothFormsOrNull() {
        // The slashed form is month/day/year with hours and minutes; the dashed form accepts
        // unpadded fields and a trailing Z yet still yields TEHRAN_ZONE with the same clock
        // fields; a date alone gives midnight.
        assertEquals(ZonedDateTime.of(2024, 3, 14, 18, 30, 0, 0, TEHRAN_ZONE), parseDateTime("3/14/2024 18:30"));
        assertEquals(ZonedDateTime.of(2024, 3, 4, 18, 30, 15, 0, TEHRAN_ZONE), parseDateTime("2024-3-4T18:30:15Z"));
        assertEquals(ZonedDateTime.of(2024, 3, 4, 0, 0, 0, 0, TEHRAN_ZONE), parseDateTime("2024-03-04"));
        // A month of 13, a leap day in a non-leap year, Persian-digit input and null all give null
        // instead of throwing.
        assertNull(parseDateTime("13/1/2024"));
        assertNull(parseDateTime("2023-02-29"));
        assertNull(parseDateTime("۲۰۲۴-۰۳-۱۴"));
        assertNull(parseDateTime(null));
    }

    @Test
    public void persianDigitsAndScore() throws Exception {
        // Each ASCII digit maps to its Persian digit while other characters such as ':' pass
        // through.
        assertEquals("۰۱۲۳۴۵۶۷۸۹:", toPersianDigits("0123456789:"));
        // The score reads "home - away" in Persian digits; without hGoal the text is empty even
        // though aGoal is set.
        assertEquals("۲ - ۱", WidgetUtils.formatScore(ObjectFactory.parseMatch(new JSONObject("{hGoal:2, aGoal:1}"))));
        assertEquals("", WidgetUtils.formatScore(ObjectFactory.parseMatch(new JSONObject("{aGoal:1}"))));
    }

    @Test
    public void isRecentUpTo135Minutes() {
        ZonedDateTime now = ZonedDateTime.now(TEHRAN_ZONE);
        // The window includes exactly 135 minutes in the past; 136 minutes ago or any future time
        // is not recent.
        assertTrue(isRecent(now.minusMinutes(135)));
        assertFalse(isRecent(now.minusMinutes(136)));
        assertFalse(isRecent(now.plusMinutes(1)));
    }
}
