/*
 * Acts as several unrelated single-method interfaces at once. The constructor's kind picks a
 * KeyFactory or MessageDigest lookup in getInstance, and picks the collection type in construct;
 * provideSummary and get ignore kind. The companion holds stateless helpers. parseMatch turns one
 * JSON object into a Match, sending every key through capitalizeKeyIfMissing and most text values
 * through nullToEmpty, while slugify and createLine stand alone.
 */
package app.football

import android.graphics.Path
import android.text.TextUtils
import androidx.preference.ListPreference
import androidx.preference.Preference
import app.widget.Match
import com.google.android.datatransport.Priority
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig
import com.google.android.datatransport.runtime.time.Clock
import com.google.crypto.tink.subtle.EngineWrapper
import com.google.gson.internal.ObjectConstructor
import com.talrovan.app.R
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.Provider
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.concurrent.ConcurrentSkipListMap
import java.util.regex.Pattern
import org.json.JSONObject

/**
 * Implements several small factory and provider interfaces, chosen by [kind],
 * and holds static helpers for parsing match JSON.
 */
class ObjectFactory(
    @JvmField val kind: Int
) : EngineWrapper<Any>,
    Preference.SummaryProvider<Preference>,
    javax.inject.Provider<Any>,
    ObjectConstructor<Any> {

    /**
     * Drops its second argument, so it behaves exactly like ObjectFactory(kind).
     */
    constructor(kind: Int, ignored: Any?) : this(kind)

    companion object {
        // ── Type tokens (kind values) ─────────────────────────────────────────
        internal const val LINKED_HASHSET: Int = 4
        // Only 4 and 5 change what construct returns; every other kind gives a LinkedHashMap.
        internal const val SKIP_LIST_MAP:  Int = 5
        // Only this value makes getInstance return a KeyFactory; every other kind gives a
        // MessageDigest.
        internal const val KEY_FACTORY:    Int = 14

        @JvmField
        var PREF_SUMMARY_GEN:    ObjectFactory? = null
        @JvmField
        var ANDROID_VIEW_INFLATE: ObjectFactory? = null

        // Only the exact text "null" is cleared, which is what optString gives for a JSON null;
        // "Null" or " null" pass through unchanged.
        @JvmStatic
        fun nullToEmpty(v: String): String = if (v == "null") "" else v

        /**
         * Returns [key] if the object has it; otherwise returns [key] with its
         * first character upper-cased.
         */
        @JvmStatic
        fun capitalizeKeyIfMissing(obj: JSONObject, key: String): String {
            // The given key wins whenever it exists, even with a null value. Otherwise the
            // capitalized form is returned even if it is also missing, and the opt calls then fall
            // back to their defaults. For example, a missing "homeId" is looked up as "HomeId",
            // then gives 0.
            if (obj.has(key)) return key
            // The empty check keeps key[0] from failing on an empty key.
            return if (key.isNotEmpty()) key[0].uppercase() + key.substring(1) else key
        }

        /**
         * Build a Path with a line from ([sx],[sy]) to ([ex],[ey]).
         */
        @JvmStatic
        fun createLine(sx: Float, sy: Float, ex: Float, ey: Float): Path =
            Path().apply { moveTo(sx, sy); lineTo(ex, ey) }

        /**
         * Slugify a team name: "Manchester City" → "manchester-city".
         * A null name gives an empty slug.
         */
        @JvmStatic
        fun slugify(name: String?): String = (name ?: "")
            .trim()
            .lowercase()
            .let { Pattern.compile("\\s+").matcher(it).replaceAll("-") }
            .let { Pattern.compile("[^a-z0-9-]").matcher(it).replaceAll("") }

        /**
         * Parse a [Match] from a JSONObject.
         *
         * Keys are also looked up with their first letter capitalized; "null"
         * strings are read as empty.
         */
        @JvmStatic
        fun parseMatch(obj: JSONObject): Match = Match(
            /* id            */ obj.optInt(capitalizeKeyIfMissing(obj, "id"),        0),
            /* competition   */ nullToEmpty(obj.optString(capitalizeKeyIfMissing(obj, "competition")   )),
            /* homeTeamId    */ obj.optInt(capitalizeKeyIfMissing(obj, "homeId"),    0),
            /* awayTeamId    */ obj.optInt(capitalizeKeyIfMissing(obj, "awayId"),    0),
            /* homeTeamName  */ nullToEmpty(obj.optString(capitalizeKeyIfMissing(obj, "homeName")  )),
            /* homeTeamCrest */ nullToEmpty(obj.optString(capitalizeKeyIfMissing(obj, "homeCrest") )),
            /* awayTeamName  */ nullToEmpty(obj.optString(capitalizeKeyIfMissing(obj, "awayName")  )),
            /* awayTeamCrest */ nullToEmpty(obj.optString(capitalizeKeyIfMissing(obj, "awayCrest") )),
            /* dateIso       */ nullToEmpty(obj.optString(capitalizeKeyIfMissing(obj, "dateIso")   ))
                                .takeIf(String::isNotEmpty),
            /* stadium       */ nullToEmpty(obj.optString(capitalizeKeyIfMissing(obj, "stadium")   )),
            /* hGoal         */ obj.let {
                // isNull is also true for a missing key, so an absent or JSON-null goal count
                // becomes null rather than 0.
                val k = capitalizeKeyIfMissing(obj, "hGoal")
                if (it.isNull(k) || !it.has(k)) null else it.optInt(k)
            },
            /* aGoal         */ obj.let {
                // Same rule as the home goals, so a missing away score stays distinct from a score
                // of 0.
                val k = capitalizeKeyIfMissing(obj, "aGoal")
                if (it.isNull(k) || !it.has(k)) null else it.optInt(k)
            },
            /* homeSlug      */ nullToEmpty(obj.optString(capitalizeKeyIfMissing(obj, "homeSlug") ))
                                .takeIf(String::isNotEmpty),
            /* awaySlug      */ nullToEmpty(obj.optString(capitalizeKeyIfMissing(obj, "awaySlug") ))
                                .takeIf(String::isNotEmpty),
            /* leagueSlug    */ nullToEmpty(obj.optString(capitalizeKeyIfMissing(obj, "leagueSlug") ))
                                .takeIf(String::isNotEmpty),
        )
    }

    // ── Interface implementations ─────────────────────────────────────────────

    @Throws(NoSuchAlgorithmException::class)
    override fun getInstance(algorithm: String, provider: Provider?): Any = when (kind) {
        // A null provider uses the default provider lookup; an unknown algorithm throws
        // NoSuchAlgorithmException in both branches.
        KEY_FACTORY    -> if (provider == null) KeyFactory.getInstance(algorithm)
                          else                    KeyFactory.getInstance(algorithm, provider)
        else           -> if (provider == null) MessageDigest.getInstance(algorithm)
                          else                    MessageDigest.getInstance(algorithm, provider)
    }

    override fun provideSummary(preference: Preference): CharSequence? {
        // The cast throws ClassCastException if this provider is attached to any preference that
        // is not a ListPreference.
        val lp = preference as ListPreference
        // isEmpty covers both a null entry and an empty label, and both show the not_set string.
        if (TextUtils.isEmpty(lp.entry))
            return lp.context.getString(R.string.not_set)
        return lp.entry
    }

    /**
     * Builds a new SchedulerConfig on each call with one ConfigValue per Priority. The long values
     * read as milliseconds: 30_000 is 30 seconds, 1_000 is 1 second and 86_400_000 is 24 hours.
     */
    override fun get(): Any {
        val clock = Clock(2)
        val configs = HashMap<Priority, SchedulerConfig.ConfigValue>()
        val noFlags = Collections.emptySet<SchedulerConfig.Flag>()
        if (noFlags == null) {
            throw NullPointerException("Null flags")
        }
        configs[Priority.DEFAULT] = SchedulerConfig.ConfigValue(30_000L, 86_400_000L, noFlags)
        if (noFlags == null) {
            throw NullPointerException("Null flags")
        }
        configs[Priority.HIGHEST] = SchedulerConfig.ConfigValue(1_000L, 86_400_000L, noFlags)
        if (noFlags == null) {
            throw NullPointerException("Null flags")
        }
        // VERY_LOW is the only priority given a flag, held in a read-only one-element set.
        val idleFlags = Collections.unmodifiableSet(HashSet(Arrays.asList(SchedulerConfig.Flag.DEVICE_IDLE)))
        if (idleFlags == null) {
            throw NullPointerException("Null flags")
        }
        // Three entries are now in the map. The check below passes only while Priority has at most
        // three values: with four, 3 < 4 throws.
        configs[Priority.VERY_LOW] = SchedulerConfig.ConfigValue(86_400_000L, 86_400_000L, idleFlags)
        // Every Priority needs an entry, so adding a priority without a config here makes this
        // throw.
        if (configs.keys.size < Priority.values().size) {
            throw IllegalStateException("Not all priorities have been configured")
        }
        return SchedulerConfig(clock, configs)
    }

    /**
     * Returns a new, empty collection on each call; LINKED_HASHSET keeps insertion order.
     */
    override fun construct(): Any = when (kind) {
        LINKED_HASHSET -> LinkedHashSet<Any?>()
        // The skip-list map sorts by natural ordering, so its keys must be non-null and comparable
        // to each other.
        SKIP_LIST_MAP  -> ConcurrentSkipListMap<Any, Any?>()
        else           -> LinkedHashMap<Any, Any?>()
    }
}
