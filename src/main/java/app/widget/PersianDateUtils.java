/*
 * Date helpers tied to the Tehran time zone and the Persian calendar: digit conversion, formatting
 * an instant, a recency check, and a lenient parser. parseDateTime tries a slash form, then a dash
 * form, and passes the regex groups through parseGroups, which turns missing groups into 0, into
 * createDateTime, which returns null instead of throwing on invalid fields. TEHRAN_ZONE and
 * PERSIAN_LOCALE are set once in the static initializer and read by the methods below.
 */
package app.widget;

import android.icu.text.DateFormat;
import android.icu.text.SimpleDateFormat;
import android.icu.util.TimeZone;
import android.icu.util.ULocale;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import arsenal.widget.util.WidgetUtils;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import results.Failure;

/** ابزارهای تاریخ شمسی. */
public final class PersianDateUtils {
    public static final ZoneId TEHRAN_ZONE;
    public static final ULocale PERSIAN_LOCALE;

    public static String toPersianDigits(String text) {
        Intrinsics.checkNotNullParameter(text, "s");
        StringBuilder sb = new StringBuilder();
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char ch = text.charAt(i);
            // The range '0' up to but excluding ':' is exactly the ASCII digits '0' to '9'. Every
            // other character is copied unchanged.
            if ('0' <= ch && ch < ':') {
                // ارقام لاتین به ارقام فارسی
                ch = (char) (ch + 1728);
            }
            sb.append(ch);
        }
        return sb.toString();
    }

    /**
     * The input's own zone is ignored: only its instant is kept, and that instant is rendered in
     * Tehran time with the Persian calendar locale.
     */
    public static String formatInTehran(String pattern, ZonedDateTime zonedDateTime) {
        DateFormat format = new SimpleDateFormat(pattern, PERSIAN_LOCALE);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Tehran"));
        String formatted = format.format(Date.from(zonedDateTime.toInstant()));
        Intrinsics.checkNotNullExpressionValue(formatted, "format(...)");
        return formatted;
    }

    public static boolean isRecent(ZonedDateTime startedAt) {
        ZonedDateTime now = ZonedDateTime.now(TEHRAN_ZONE);
        Intrinsics.checkNotNullExpressionValue(now, "now(...)");
        Duration elapsed = Duration.between(startedAt, now);
        // A start time in the future counts as not recent. For example, 135 minutes elapsed is
        // recent and 136 is not.
        return !elapsed.isNegative() && elapsed.toMinutes() <= 135L;
    }

    public static ZonedDateTime parseDateTime(String value) {
        MatchResult groups;
        ArrayList<Integer> nums;
        if (value != null && !StringsKt.isBlank(value)) {
            // In the slash form, group 1 is the month, group 2 the day and group 3 the year. The
            // match is anchored only at the start, so trailing text is ignored. The time part is
            // optional, and when it is absent its groups become 0, giving midnight.
            Pattern pattern = Pattern.compile("^(\\d{1,2})/(\\d{1,2})/(\\d{4})(?:[ T](\\d{1,2}):(\\d{2})(?::(\\d{2}))?)?");
            Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
            Matcher matcher = pattern.matcher(value);
            Intrinsics.checkNotNullExpressionValue(matcher, "matcher(...)");
            if (!matcher.find(0)) {
                groups = null;
            } else {
                groups = matcher.toMatchResult();
            }
            if (groups != null) {
                nums = parseGroups(groups);
                return createDateTime(nums.get(2), nums.get(0), nums.get(1), nums.get(3), nums.get(4), nums.get(5));
            }
            // The dash form is year, month, day in that order, with the same optional time part.
            Pattern pattern2 = Pattern.compile("^(\\d{4})-(\\d{1,2})-(\\d{1,2})(?:[ T](\\d{1,2}):(\\d{2})(?::(\\d{2}))?)?");
            Intrinsics.checkNotNullExpressionValue(pattern2, "compile(...)");
            Matcher matcher2 = pattern2.matcher(value);
            Intrinsics.checkNotNullExpressionValue(matcher2, "matcher(...)");
            MatchResult groups2;
            if (!matcher2.find(0)) {
                groups2 = null;
            } else {
                groups2 = matcher2.toMatchResult();
            }
            if (groups2 == null) {
                return null;
            }
            nums = parseGroups(groups2);
            return createDateTime(nums.get(0), nums.get(1), nums.get(2), nums.get(3), nums.get(4), nums.get(5));
        }
        return null;
    }

    /**
     * Always returns six entries, one per capture group. A null group or a group that fails to
     * parse becomes 0.
     */
    public static ArrayList parseGroups(MatchResult matchGroups) {
        ArrayList<Integer> arrayList = new ArrayList<Integer>(6);
        for (int next = 1; next <= 6; next++) {
            String group = matchGroups.group(next);
            int value = 0;
            if (group != null) {
                Integer parsed = null;
                // معادل toIntOrNull در مبنای ۱۰
                parse:
                {
                    int length = group.length();
                    if (length == 0) break parse;
                    char first = group.charAt(0);
                    // Digits are accumulated as a negative number so that Integer.MIN_VALUE fits.
                    // A positive result is bounded by -MAX_VALUE and is negated at the end.
                    int limit = -Integer.MAX_VALUE;
                    int start = 0;
                    boolean negative = false;
                    if (first < '0') {
                        if (length == 1) break parse;
                        start = 1;
                        if (first == '-') {
                            negative = true;
                            limit = Integer.MIN_VALUE;
                        } else if (first != '+') {
                            break parse;
                        }
                    }
                    int result = 0;
                    // This is Integer.MIN_VALUE / 36, a first bound. Only when the running value
                    // goes below it is the exact limit / 10 computed and rechecked before
                    // multiplying.
                    int limitBeforeMul = -59652323;
                    for (int index = start; index < length; index++) {
                        int digit = Character.digit(group.charAt(index), 10);
                        if (digit < 0) break parse;
                        if (result < limitBeforeMul) {
                            if (limitBeforeMul != -59652323) break parse;
                            limitBeforeMul = limit / 10;
                            if (result < limitBeforeMul) break parse;
                        }
                        result *= 10;
                        if (result < limit + digit) break parse;
                        result -= digit;
                    }
                    // For example, "45" goes 0 → -4 → -45 and is then negated to 45.
                    parsed = negative ? result : -result;
                }
                if (parsed != null) {
                    value = parsed;
                }
            }
            arrayList.add(value);
        }
        return arrayList;
    }

    public static ZonedDateTime createDateTime(int year, int month, int day, int hour, int minute, int second) {
        Object result;
        try {
            result = ZonedDateTime.of(LocalDateTime.of(year, month, day, hour, minute, second), TEHRAN_ZONE);
        } catch (Throwable error) {
            // Out-of-range fields, such as a month of 13, make LocalDateTime.of throw. The error
            // is wrapped as a Failure, and the method returns null.
            result = WidgetUtils.createFailure(error);
        }
        ZonedDateTime instant = (ZonedDateTime) (result instanceof Failure ? null : result);
        return instant;
    }

    static {
        ZoneId of = ZoneId.of("Asia/Tehran");
        Intrinsics.checkNotNullExpressionValue(of, "of(...)");
        TEHRAN_ZONE = of;
        PERSIAN_LOCALE = new ULocale("fa_IR@calendar=persian");
    }
}
