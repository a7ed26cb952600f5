/*
 * Holds an abstract call wrapper and a companion of static helpers for the home-screen widget, its
 * lock-screen card, background refresh jobs and assorted platform compatibility. The wrapper reads
 * named arguments through getArgument and sends each result or error on to the sink returned by
 * getResultSink. The widget side reads the "arsenal_widget_prefs" preferences, builds RemoteViews
 * in buildWidgetViews (text drawn as bitmaps through setTextBitmap, taps routed through
 * openLinkPendingIntent and bindAlertToggle), and posts or cancels notification 1001 through
 * showLockscreenCard and setLockscreenCardEnabled. The remaining helpers cover stream copying,
 * octal escaping of byte strings, version parsing and building component specs.
 */
package arsenal.widget.util

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.util.SparseArray
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RemoteViews
import androidx.datastore.preferences.protobuf.ByteString as DataStoreByteString
import builders.BuiltList
import com.talrovan.app.MainActivity
import com.talrovan.app.R
import com.talrovan.widget.NextMatchWidgetProvider
import com.talrovan.widget.OpenLinkActivity
import com.talrovan.widget.RefreshJobService
import com.google.crypto.tink.shaded.protobuf.ByteString as TinkByteString
import com.google.firebase.messaging.ProxyRetentionListener
import androidx.core.app.ActivityCompat.RequestPermissionsRequestCodeValidator as RequestCodeValidator
import androidx.core.app.NotificationManagerCompat
import components.ComponentDependency
import components.ComponentSpec
import components.QualifiedType
import coroutines.ContinuationWrapper
import coroutines.RestrictedContinuationWrapper
import datastore.DataUpdater
import datastore.MigrationTransform
import executors.DirectExecutor
import exif.ExifInput
import exif.ExifOutput
import extractors.VersionExtractor
import factories.ConstantFactory
import factories.ContextExtractorFactory
import gms.CloudRpc
import gms.IpcClient
import gms.IpcRequest
import helpers.Messages
import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.Serializable
import java.lang.ref.WeakReference
import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.time.Duration
import java.time.ZonedDateTime
import java.util.ArrayDeque
import java.util.Arrays
import java.util.Collections
import java.util.HashSet
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import keys.UnhandledKeyState
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.intercepted
import app.widget.Match
import app.widget.PersianDateUtils
import app.widget.StripNeighbors
import app.widget.TextBitmapRenderer
import app.widget.ValueRegistry
import app.widget.WidgetKind
import messaging.MessagingClient
import operation.ResultSink
import platform.LibraryVersionInfo
import results.Failure
import sql.SqlRequest
import store.StripStore
import tasks.PendingTask
import version.VersionInfo

/**
 * Abstract call object that is itself a ResultSink; kind picks its behaviour in toString, and only
 * the value 16 gets the method-plus-SQL form there.
 */
abstract class WidgetUtils(
    @JvmField val kind: Int
) : ResultSink {

    /**
     * Named-argument lookup that all argument-based members here go through; it returns null for a
     * missing key unless a subclass does otherwise.
     */
    abstract fun getArgument(key: String): Any?

    abstract fun getMethodName(): String

    /**
     * Every success and error passed to this object is forwarded to the sink returned here, so it
     * must be non-null by the time a result arrives.
     */
    abstract fun getResultSink(): ResultSink

    /**
     * True only when the "noResult" argument is exactly Boolean true; a missing key, null or any
     * other value gives false.
     */
    open fun isNoResult(): Boolean =
        getArgument("noResult") == true

    /**
     * Reads "sql" and "arguments" without checking their types, so an argument of another type
     * fails with ClassCastException; missing keys become nulls in the request.
     */
    open fun toSqlRequest(): SqlRequest {
        return SqlRequest(
            getArgument("sql") as String?,
            getArgument("arguments") as List<Any?>?
        )
    }

    abstract fun isTransactional(): Boolean

    abstract fun setTransactional(z: Boolean)

    abstract fun hasInstanceOf(cls: Class<*>): Boolean

    abstract fun setInTransaction(z: Boolean)

    abstract fun getColumnNames(cls: Class<*>): Array<String?>

    /**
     * Forwards rather than handles, so error reporting depends entirely on the sink from
     * getResultSink.
     */
    override fun error(code: String, details: Any?) {
        getResultSink().error(code, details)
    }

    abstract fun findAccessor(cls: Class<*>, cls2: Field): Method?

    override fun success(a: Any?) {
        // Delegates to the same sink as error, keeping both outcomes on one path.
        getResultSink().success(a)
    }

    abstract fun findConstructor(cls: Class<*>): Constructor<*>?

    override fun toString(): String {
        // Kind 16 prints the method name, the SQL text and the argument list separated by spaces;
        // a missing argument prints as "null". Every other kind uses the default Object form.
        return when (kind) {
            16 -> getMethodName() + " " + getArgument("sql") as String? + " " + (getArgument("arguments") as List<Any?>?)
            else -> super.toString()
        }
    }

    companion object {
        @JvmStatic
        fun throwOnFailure(obj: Any?) {
            // Result values may be a wrapped Failure; this unwraps it by throwing the stored
            // exception, and lets any other value, including null, pass.
            if (obj is Failure) {
                throw obj.exception
            }
        }

        @JvmStatic
        fun createFailure(exception: Throwable): Failure {
            return Failure(exception)
        }

        @JvmStatic
        fun interceptedContinuation(continuation: Continuation<Any?>): Continuation<Any?> =
            continuation.intercepted()

        /**
         * Runs block with obj and a wrapped completion. The wrapper type depends on the
         * completion's context, so code that suspends inside block resumes through the matching
         * wrapper.
         */
        @JvmStatic
        fun callSuspend(
            block: Function2<Any?, Continuation<Any?>, Any?>,
            obj: Any?,
            completion: Continuation<Any?>
        ): Any? {
            val context = completion.context
            val continuation: Continuation<Any?>
            // An empty context selects the restricted wrapper; any other context is carried along
            // in a ContinuationWrapper.
            if (context === EmptyCoroutineContext) {
                continuation = RestrictedContinuationWrapper(completion)
                if (completion.context !== EmptyCoroutineContext) {
                    throw IllegalArgumentException("Coroutines with restricted suspension must have EmptyCoroutineContext")
                }
            } else {
                continuation = ContinuationWrapper(completion, context)
            }
            // The block's return value is passed back unchanged, whether it is a real result or a
            // suspension marker.
            return block.invoke(obj, continuation)
        }

        // Runs the migrations through the updater, then every collected clean-up;
        // the first clean-up failure is rethrown with later ones suppressed.
        @JvmStatic
        suspend fun awaitEachSuspend(migrations: List<Any?>, updater: DataUpdater<Any?>) {
            val cleanUps = ArrayList<suspend () -> Unit>()
            // The clean-up list is given to the transform and is only read after updateData
            // returns, so clean-ups run once, after the whole update.
            updater.updateData(MigrationTransform(migrations, cleanUps, null))
            var failure: Throwable? = null
            for (cleanUp in cleanUps) {
                try {
                    cleanUp()
                } catch (ex: Throwable) {
                    if (failure == null) {
                        failure = ex
                    } else {
                        failure.addSuppressed(ex)
                    }
                }
            }
            if (failure != null) {
                throw failure
            }
        }

        /**
         * Builds "[a, b, c]" from a slice of the array; end acts as an element count read from
         * start, not as an end index. An element that is the list itself is printed as "(this
         * Collection)" instead of recursing.
         */
        @JvmStatic
        fun arrayToString(array: Array<Any?>, start: Int, end: Int, list: BuiltList<*>): String {
            // Capacity estimate of about three characters per element plus the two brackets; the
            // builder still grows if elements are longer.
            val sb = StringBuilder(3 * end + 2)
            sb.append("[")

            for (index in 0 until end) {
                if (index > 0) {
                    sb.append(", ")
                }
                val element = array[start + index]
                // Identity comparison, so only the very same list object is replaced, not an equal
                // copy.
                if (element === list) {
                    sb.append("(this Collection)")
                } else {
                    sb.append(element)
                }
            }

            sb.append("]")
            return sb.toString()
        }

        /**
         * Permission check with the notification permission handled specially; a null name throws
         * at once instead of reaching the platform call.
         */
        @JvmStatic
        fun checkPermissionState(context: Context, permission: String?): Int {
            if (permission == null) {
                throw NullPointerException("permission must be non-null")
            }

            // The special case applies only below API 33 and only to POST_NOTIFICATIONS; every
            // other case, including that permission on 33 and above, goes to the normal runtime
            // check.
            return if (
                Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU &&
                TextUtils.equals(
                    "android.permission.POST_NOTIFICATIONS",
                    permission
                )
            ) {
                // Below API 33 this permission is not a runtime permission. The notification
                // setting is mapped to PERMISSION_GRANTED or PERMISSION_DENIED.
                val enabled = NotificationManagerCompat.from(context).areNotificationsEnabled()
                if (enabled) {
                    PackageManager.PERMISSION_GRANTED
                } else {
                    PackageManager.PERMISSION_DENIED
                }
            } else {
                // Checks against this process's own pid and uid, so the answer is for the app
                // itself.
                context.checkPermission(
                    permission,
                    android.os.Process.myPid(),
                    android.os.Process.myUid()
                )
            }
        }

        @JvmField
        var cachedNotificationsEnabled: Boolean? = null

        /**
         * Requests runtime permissions after dropping POST_NOTIFICATIONS on devices below API 33.
         * Example: ["android.permission.CAMERA", POST_NOTIFICATIONS] on API 32 requests only
         * CAMERA. If every entry is dropped, no request is made at all.
         */
        @JvmStatic
        fun requestNotificationPermission(
            activity: Activity,
            permissions: Array<String?>,
            request: Int
        ) {
            // Holds the indexes to drop, so the second pass can copy the rest while keeping their
            // order.
            val skipPermissions: MutableSet<Int> = HashSet()

            for (index in permissions.indices) {
                if (TextUtils.isEmpty(permissions[index])) {
                    throw IllegalArgumentException(
                        "Permission request for permissions " +
                                Arrays.toString(permissions) +
                                " must not contain null or empty values"
                    )
                }

                // An empty or null entry has already thrown above, so only valid names reach this
                // filter.
                if (
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU &&
                    TextUtils.equals(
                        permissions[index],
                        "android.permission.POST_NOTIFICATIONS"
                    )
                ) {
                    skipPermissions.add(index)
                }
            }

            // Despite its name this counts the dropped entries; when it is zero the original array
            // is used without copying.
            val deniedCount = skipPermissions.size
            val filteredPermissions = if (deniedCount > 0) {
                arrayOfNulls<String>(permissions.size - deniedCount)
            } else {
                permissions
            }
            if (deniedCount > 0) {
                // When every entry was dropped the method returns before any request, so the
                // activity gets no permission-result callback.
                if (deniedCount == permissions.size) {
                    return
                }

                var outputIndex = 0
                for (inputIndex in permissions.indices) {
                    if (!skipPermissions.contains(inputIndex)) {
                        filteredPermissions[outputIndex] = permissions[inputIndex]
                        outputIndex++
                    }
                }
            }
            // Activities that implement the validator check the request code before the request is
            // sent.
            if (activity is RequestCodeValidator) {
                activity.validateRequestPermissionsRequestCode(request)
            }
            activity.requestPermissions(filteredPermissions, request)
        }

        /**
         * Typed Bundle read: API 34 and above uses the class-checked getParcelable, while older
         * versions read without a type and return null unless the value is an instance of cls.
         */
        @JvmStatic
        fun getParcelableCompat(bundle: Bundle, key: String?, cls: Class<*>): Any? {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                bundle.getParcelable(key, cls)
            } else {
                // A missing key or a value of another type both end as null on this path.
                val item = bundle.getParcelable<Parcelable?>(key)
                if (cls.isInstance(item)) {
                    item
                } else {
                    null
                }
            }
        }

        /**
         * Reads the stream to its end into one array, reading into chunks that grow in size and
         * joining them in concatBuffers. The stream is not closed here.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun readAllBytes(input: InputStream): ByteArray {
            val buffer = ArrayDeque<ByteArray>(20)
            // highestOneBit(0) is 0, so the first chunk size comes out at the floor of 128 bytes.
            var size = 8192.coerceAtMost(128.coerceAtLeast(Integer.highestOneBit(0) * 2))
            var totalRead = 0

            // The limit stays 8 bytes below Int.MAX_VALUE, so the total always fits in one array.
            while (totalRead < Int.MAX_VALUE - 8) {
                // The last chunk is cut down so that totalRead can never pass the limit.
                val chunkSize = size.coerceAtMost(Int.MAX_VALUE - 8 - totalRead)
                val bytes = ByteArray(chunkSize)
                buffer.add(bytes)

                var offset = 0
                while (offset < chunkSize) {
                    val read = input.read(bytes, offset, chunkSize - offset)
                    if (read == -1) {
                        return concatBuffers(buffer, totalRead)
                    }
                    offset += read
                    totalRead += read
                }

                // Chunks grow fourfold while under 4096 bytes and twofold after that: 128, 512,
                // 2048, 8192, 16384 and so on. The Long product is clamped back into Int range.
                val nextSize = size.toLong() * (if (size < 4096) 4 else 2)
                size = when {
                    nextSize > Int.MAX_VALUE.toLong() -> Int.MAX_VALUE
                    nextSize < Int.MIN_VALUE.toLong() -> Int.MIN_VALUE
                    else -> nextSize.toInt()
                }
            }

            // Reached only with the limit completely filled; one more byte means the data cannot
            // fit, otherwise the full buffers are joined.
            if (input.read() != -1) {
                throw OutOfMemoryError("input is too large to fit in a byte array")
            }
            // Example: a 200-byte stream fills the 128-byte chunk, then reads 72 bytes into the
            // 512-byte chunk and hits end of stream, so concatBuffers receives a total of 200.
            return concatBuffers(buffer, Int.MAX_VALUE - 8)
        }

        /**
         * Joins the chunks in order into an array of exactly totalSize bytes. The deque must hold
         * at least that many bytes, and it is emptied as chunks are taken.
         */
        @JvmStatic
        fun concatBuffers(
            buffers: ArrayDeque<ByteArray>,
            totalSize: Int
        ): ByteArray {
            // With no chunks the result is empty, whatever totalSize is.
            if (buffers.isEmpty()) {
                return ByteArray(0)
            }
            // If the first chunk is already the exact size it is returned as is, with no copy.
            var result = buffers.remove()
            if (result.size == totalSize) {
                return result
            }
            var remaining = totalSize - result.size
            // copyOf keeps the first chunk's bytes and pads or trims to totalSize. Example: a
            // 128-byte chunk and a total of 200 give 128 copied bytes, then 72 taken from the next
            // chunk at offset 128.
            result = result.copyOf(totalSize)
            // Only the needed prefix of the last chunk is copied, so unused space at the tail of
            // that chunk is ignored.
            while (remaining > 0) {
                val buffer = buffers.remove()
                val bytesToCopy = remaining.coerceAtMost(buffer.size)
                System.arraycopy(
                    buffer,
                    0,
                    result,
                    totalSize - remaining,
                    bytesToCopy
                )
                remaining -= bytesToCopy
            }
            return result
        }

        @JvmField
        var initialized: Boolean = false

        @JvmField
        var appContext: Context? = null

        /**
         * Closes the resource while a failure is already in progress. Without a failure, an error
         * from close propagates; with one, it is added to the failure as suppressed, so the
         * original error is kept.
         */
        @JvmStatic
        fun closeWithFailure(closeable: Closeable?, failure: Throwable?) {
            if (closeable != null) {
                if (failure == null) {
                    closeable.close()
                } else {
                    try {
                        closeable.close()
                    } catch (ex: Throwable) {
                        failure.addSuppressed(ex)
                    }
                }
            }
        }

        /**
         * Clears the range from start up to end (end excluded), letting the elements be
         * garbage-collected; start equal to end changes nothing.
         */
        @JvmStatic
        fun fillNulls(objs: Array<Any?>, start: Int, end: Int) {
            for (index in start until end) {
                objs[index] = null
            }
        }

        /**
         * Rejects NaN and both infinities, naming str in the message; any finite value, including
         * negative values and zero, passes.
         */
        @JvmStatic
        fun checkFinite(str: String, x: Float) {
            if (x.isNaN()) {
                throw IllegalArgumentException("$str must not be NaN")
            } else if (x.isInfinite()) {
                throw IllegalArgumentException("$str must not be infinite")
            }
        }

        /**
         * From API 29 the public method is called; before that the call is tried only while
         * suppressLayoutSupported is still true.
         */
        @JvmStatic
        fun suppressLayoutCompat(view: ViewGroup, suppress: Boolean) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                view.suppressLayout(suppress)
            } else if (suppressLayoutSupported) {
                try {
                    view.suppressLayout(suppress)
                } catch (_: NoSuchMethodError) {
                    // After one missing-method failure the flag stays false for the process, so
                    // later calls on older devices do nothing.
                    suppressLayoutSupported = false
                }
            }
        }

        @JvmField
        var suppressLayoutMethod: Method? = null

        /**
         * Process-wide switch shared by every suppressLayoutCompat call; it is only ever cleared,
         * never set back.
         */
        @JvmField
        var suppressLayoutSupported: Boolean = true

        /**
         * One-off refresh under job id 2, kept apart from the periodic job id 1 so neither
         * replaces the other. A missing scheduler service makes this a no-op.
         */
        @JvmStatic
        fun scheduleRefreshJob(context: Context) {
            val jobScheduler = context.getSystemService(JobScheduler::class.java) ?: return
            val jobInfo = JobInfo.Builder(
                2,
                ComponentName(context, RefreshJobService::class.java)
            ).apply {
                setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                // A zero deadline lets the job run as soon as its network condition allows.
                setOverrideDeadline(0)
            }.build()
            jobScheduler.schedule(jobInfo)
        }

        /**
         * Periodic refresh every 30 minutes with any network, kept across reboots; job id 1 is the
         * key used in the pending check.
         */
        @JvmStatic
        fun schedulePeriodicRefresh(context: Context) {
            val jobScheduler = context.getSystemService(JobScheduler::class.java) ?: return
            // An existing pending job is left alone, so repeated calls do not reschedule it or
            // reset its period.
            if (jobScheduler.getPendingJob(1) != null) {
                return
            }
            val jobInfo = JobInfo.Builder(
                1,
                ComponentName(context, RefreshJobService::class.java)
            ).apply {
                setPeriodic(TimeUnit.MINUTES.toMillis(30L))
                setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                setPersisted(true)
            }.build()
            jobScheduler.schedule(jobInfo)
        }

        /**
         * Closes while ignoring checked exceptions such as IOException; runtime exceptions are
         * rethrown and Errors are not caught. A null argument does nothing.
         */
        @JvmStatic
        fun closeQuietly(closeable: Closeable?) {
            try {
                closeable?.close()
            } catch (rethrown: RuntimeException) {
                throw rethrown
            } catch (_: Exception) {
            }
        }

        /**
         * Query suffix appended straight onto match URLs; callers add the content value ("card" or
         * "predict") after it.
         */
        private const val APP_CONTENT_UTM = "?utm_source=widget&utm_medium=android&utm_content="

        /**
         * Returns a fixed-size list with one element; attempts to change it throw.
         */
        @JvmStatic
        fun singletonListOf(element: Any?): List<Any?> {
            return Collections.singletonList(element)
        }

        /**
         * Score text for a match, with digits converted by PersianDateUtils. Example: goals 2 and
         * 1 give "2 - 1" before conversion. If either side's goals are null the result is empty,
         * and callers drop or skip empty parts.
         */
        @JvmStatic
        fun formatScore(match: Match): String {
            val home = match.hGoal
            val away = match.aGoal
            if (home == null || away == null) {
                return ""
            }
            return PersianDateUtils.toPersianDigits("$home - $away")
        }

        /**
         * Turns the lock-screen card on or off and saves the choice.
         */
        @JvmStatic
        fun setLockscreenCardEnabled(activity: MainActivity, enabled: Boolean) {
            // The flag is written first because showLockscreenCard returns early unless it reads
            // true; apply updates the in-memory value at once, so the read below already sees it.
            activity.getSharedPreferences("arsenal_widget_prefs", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("lockscreen_card_enabled", enabled)
                .apply()
            // Enabling starts the periodic refresh, shows the card at once from the stored strip,
            // then asks for a one-off refresh.
            if (enabled) {
                schedulePeriodicRefresh(activity)
                val raw = activity.getSharedPreferences("arsenal_widget_prefs", Context.MODE_PRIVATE)
                    .getString("strip_json", null)
                // A missing or unparsable stored strip becomes null, and the card then shows the
                // idle or loading text.
                val neighbors = raw?.let {
                    runCatching {
                        StripStore.parseStrip(it)
                    }.getOrNull()
                }
                showLockscreenCard(activity, neighbors)
                scheduleRefreshJob(activity)
            } else {
                // Disabling only cancels notification 1001, the id showLockscreenCard posts under;
                // scheduled jobs are left as they are.
                val nm = activity.getSystemService(NotificationManager::class.java)
                nm?.cancel(1001)
            }
        }

        /**
         * Parses "major.minor.patch" with an optional "-suffix". Example: "1.2.3-beta" gives 1, 2,
         * 3 and "beta". "1.2" and blank input give null, and a missing suffix becomes "".
         */
        @JvmStatic
        fun parseVersionInfo(value: String?): VersionInfo? {
            if (value == null || value.isBlank()) {
                return null
            }
            // The minor and patch groups are not optional, so exactly three numeric parts are
            // required; matches() has to cover the whole string.
            val matcher = Pattern.compile("(\\d+)(?:\\.(\\d+))(?:\\.(\\d+))(?:-(.+))?")
                .matcher(value)
            if (!matcher.matches()) {
                return null
            }
            val major = matcher.group(1)?.toInt() ?: return null
            val minor = matcher.group(2)?.toInt() ?: return null
            val patch = matcher.group(3)?.toInt() ?: return null
            val suffix = if (matcher.group(4) != null) matcher.group(4) else ""
            return VersionInfo(major, minor, patch, suffix)
        }

        /**
         * Returns attr itself, not the resource it points to, when the theme maps it to a non-zero
         * resource id; otherwise returns fallback.
         */
        @JvmStatic
        fun resolveAttrOr(context: Context, attr: Int, fallback: Int): Int {
            val value = TypedValue()
            context.theme.resolveAttribute(attr, value, true)
            if (value.resourceId != 0) {
                return attr
            }
            return fallback
        }

        /**
         * Reads one attribute from the platform activity-animation style.
         */
        @JvmStatic
        fun resolveActivityAnimation(context: Context, attr: Int): Int {
            val array: TypedArray = context.obtainStyledAttributes(android.R.style.Animation_Activity, intArrayOf(attr))
            // Returns -1 when the style does not set the attribute; the array is recycled before
            // returning, so it is not used after that.
            val resourceId = array.getResourceId(0, -1)
            array.recycle()
            return resourceId
        }

        /**
         * Sets the alert icon from the stored flag (off by default) and sets a tap that broadcasts
         * the toggle action to the widget provider.
         */
        @JvmStatic
        fun bindAlertToggle(context: Context, views: RemoteViews) {
            val enabled = context.getSharedPreferences("arsenal_widget_prefs", Context.MODE_PRIVATE)
                .getBoolean("match_alert_enabled", false)
            views.setImageViewResource(
                R.id.widget_alert_toggle,
                if (enabled) R.drawable.widget_alert_on else R.drawable.widget_alert_off
            )
            // Request code 4 keeps this broadcast apart from the link intents (1, 2, 3 and 10);
            // FLAG_UPDATE_CURRENT refreshes an existing one instead of making another.
            val togglePi = PendingIntent.getBroadcast(
                context,
                4,
                Intent(context, NextMatchWidgetProvider::class.java).apply {
                    setAction("com.talrovan.widget.ACTION_TOGGLE_ALERT")
                },
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            views.setOnClickPendingIntent(R.id.widget_alert_toggle, togglePi)
        }

        /**
         * Text is drawn into a bitmap by TextBitmapRenderer and shown as an image, so its font and
         * size come from the bitmap, not from the layout.
         */
        @JvmStatic
        fun setTextBitmap(
            context: Context,
            views: RemoteViews,
            viewId: Int,
            text: String,
            textSize: Float,
            color: Int,
            bold: Boolean,
            widthDp: Float
        ) {
            views.setImageViewBitmap(viewId, TextBitmapRenderer.renderText(context, text, textSize, color, bold, widthDp))
        }

        /**
         * Builds the whole widget for a layout variant. The shown match is the next fixture, or
         * the previous one when there is no next. With no match at all it fills an empty state and
         * returns early; otherwise it fills crests, names, countdown, date, venue, latest score
         * and the predict button. Expanded variants use mostly white text.
         */
        @JvmStatic
        fun buildWidgetViews(
            context: Context,
            variant: WidgetKind,
            neighbors: StripNeighbors?
        ): RemoteViews {
            val isExpanded = variant.expanded
            val views = RemoteViews(context.packageName, variant.layoutResId)

            // Next takes priority, so the previous match appears only once no upcoming one is
            // known.
            val match = neighbors?.next ?: neighbors?.previous

            // "VS" bitmaps are cached per colour.
            val vsColor = if (isExpanded) Color.WHITE else 0xFFEF0107.toInt()
            // The shared registry cache is keyed by text colour, so the two colours used here each
            // keep their own bitmap across calls.
            val vsCache = ValueRegistry.cache as HashMap<Int, Bitmap?>
            var vsBitmap = vsCache[vsColor]
            // A recycled bitmap cannot be drawn, so it is rebuilt just like a missing one.
            if (vsBitmap == null || vsBitmap.isRecycled) {
                val density = context.resources.displayMetrics.density
                val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    typeface = runCatching {
                        context.resources.getFont(R.font.iransans_display)
                    }.getOrElse {
                        Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                    }
                    textSize = 68f * density
                    color = vsColor
                    textAlign = Paint.Align.CENTER
                }
                val metrics = paint.fontMetrics
                // Width is the measured text plus 4dp of padding, at least 1 pixel, because
                // createBitmap rejects a zero size.
                val vsWidth = (4 * density + paint.measureText("VS")).toInt().coerceAtLeast(1)
                // Height spans the font's full top-to-bottom extent, so letters are not clipped.
                val vsHeight = (metrics.bottom - metrics.top).toInt().coerceAtLeast(1)
                vsBitmap = Bitmap.createBitmap(vsWidth, vsHeight, Bitmap.Config.ARGB_8888)
                // Drawing at x = width/2 with centre alignment centres the text; y = -top places
                // the baseline so the tallest glyph starts at the bitmap's top edge.
                Canvas(vsBitmap).drawText(
                    "VS", vsWidth / 2f, -metrics.top, paint
                )
                vsCache[vsColor] = vsBitmap
            }
            views.setImageViewBitmap(R.id.widget_vs, vsBitmap)

            // Empty state: every text view is reset and optional rows are hidden, so nothing left
            // over from an earlier match stays on screen.
            if (match == null) {
                val prefs = context.getSharedPreferences("arsenal_widget_prefs", Context.MODE_PRIVATE)
                // A timestamp above zero means a strip was fetched before, so the idle message is
                // shown instead of the loading one.
                val fetchedAt = prefs.getLong("strip_fetched_at", 0L)
                val status = context.getString(
                    if (fetchedAt > 0) R.string.widget_status_idle
                    else R.string.widget_status_loading
                )
                val gray = if (isExpanded) Color.WHITE else context.getColor(R.color.widget_status_gray)
                val title = context.getString(R.string.widget_empty_title)
                val titleColor = if (isExpanded) Color.WHITE else context.getColor(R.color.widget_accent)
                setTextBitmap(
                    context, views, R.id.widget_empty_title,
                    title, 12f, titleColor,
                    bold = true, widthDp = 70f
                )
                bindAlertToggle(context, views)
                views.setViewVisibility(R.id.widget_empty_countdown, View.GONE)
                if (isExpanded) {
                    views.setViewVisibility(R.id.widget_expanded_countdown_bar, View.GONE)
                }
                setTextBitmap(
                    context, views, R.id.widget_status,
                    status, 12f, gray, bold = true, widthDp = 200f
                )
                setTextBitmap(context, views, R.id.widget_venue, "", 12f, gray, bold = false, widthDp = 105f)
                views.setViewVisibility(R.id.widget_date, View.GONE)
                setTextBitmap(context, views, R.id.widget_score, "", 11f, gray, bold = false, widthDp = 150f)
                views.setViewVisibility(R.id.widget_predict, View.GONE)
                setTextBitmap(context, views, R.id.widget_home_name,
                    "", 12f, gray,
                    bold = true, widthDp = 78f)
                setTextBitmap(context, views, R.id.widget_away_name, "", 12f, gray,
                    bold = true, widthDp = 78f)
                // With no match the whole widget opens the matches page, using request code 3.
                views.setOnClickPendingIntent(
                    R.id.widget_root,
                    openLinkPendingIntent(3, context, "https://fansite.example/matchs" + APP_CONTENT_UTM + "card")
                )
                return views
            }

            // A crest that fails to load leaves the image already in the view unchanged.
            StripStore.loadCrest(context, match.homeCrest)?.let {
                views.setImageViewBitmap(R.id.widget_home_crest, it)
            }
            StripStore.loadCrest(context, match.awayCrest)?.let {
                views.setImageViewBitmap(R.id.widget_away_crest, it)
            }

            setTextBitmap(
                context, views, R.id.widget_empty_title,
                context.getString(R.string.widget_empty_title), 12f,
                if (isExpanded) Color.WHITE else context.getColor(R.color.widget_accent),
                bold = true, widthDp = 70f
            )
            val teamColor = if (isExpanded) Color.WHITE else context.getColor(R.color.widget_status_gray)
            setTextBitmap(
                context, views, R.id.widget_home_name,
                match.homeName, 12f, teamColor,
                bold = true, widthDp = 78f
            )
            setTextBitmap(
                context, views, R.id.widget_away_name,
                match.awayName, 12f, teamColor,
                bold = true, widthDp = 78f
            )
            // The countdown uses only the next match; a previous-only widget shows no countdown.
            val countdownTime = neighbors?.next?.dateIso?.let { PersianDateUtils.parseDateTime(it) }
            val countdown = when {
                countdownTime == null -> ""
                PersianDateUtils.isRecent(countdownTime) -> context.getString(R.string.widget_countdown_live)
                else -> {
                    val nowTime = ZonedDateTime.now(PersianDateUtils.TEHRAN_ZONE)
                    val diff = Duration.between(nowTime, countdownTime)
                    // A kick-off time that has already passed gives empty text, and the countdown
                    // view is then hidden below.
                    if (diff.isNegative || diff.isZero) {
                        ""
                    } else {
                        // Splits the gap into days, remaining hours and remaining minutes.
                        val days = diff.toDays()
                        val hours = diff.minusDays(days).toHours()
                        val mins = diff.minusDays(days).minusHours(hours).toMinutes()
                        val text = PersianDateUtils.toPersianDigits(
                            when {
                                // Only the two largest non-zero units are shown. Example: 1 day 3
                                // hours 20 minutes uses the day-and-hour form and drops the
                                // minutes; 2 hours 5 minutes uses hours and minutes. Under a
                                // minute, the fixed fallback text is used.
                                days > 0 && hours > 0 -> "$days \u0631\u0648\u0632 \u0648 $hours \u0633\u0627\u0639\u062a"
                                days > 0 -> "$days \u0631\u0648\u0632"
                                hours > 0 && mins > 0 -> "$hours \u0633\u0627\u0639\u062a \u0648 $mins \u062f\u0642\u06cc\u0642\u0647"
                                hours > 0 -> "$hours \u0633\u0627\u0639\u062a"
                                mins > 0 -> "$mins \u062f\u0642\u06cc\u0642\u0647"
                                else -> "\u06a9\u0645\u062a\u0631 \u0627\u0632 \u06cc\u06a9 \u062f\u0642\u06cc\u0642\u0647"
                            }
                        )
                        "$text \u0645\u0627\u0646\u062f\u0647"
                    }
                }
            }
            setTextBitmap(
                context, views, R.id.widget_empty_countdown, countdown,
                if (isExpanded) 14f else 12f, if (isExpanded) Color.WHITE else context.getColor(R.color.widget_accent),
                bold = true, widthDp = 190f
            )
            views.setViewVisibility(R.id.widget_empty_countdown,
                if (countdown.isBlank()) View.GONE else View.VISIBLE)
            // Only expanded variants have the progress bar.
            if (isExpanded) {
                val nextTime = PersianDateUtils.parseDateTime(neighbors?.next?.dateIso)
                val progressPercent = if (nextTime == null) {
                    0
                } else if (PersianDateUtils.isRecent(nextTime)) {
                    100
                } else {
                    val nowT = ZonedDateTime.now(PersianDateUtils.TEHRAN_ZONE)
                    val diff = Duration.between(nowT, nextTime)
                    // A gap in the past counts as zero minutes left, which gives a full bar.
                    val minutesLeft = if (diff.isNegative) 0.0 else diff.toMinutes().toDouble()
                    // The bar fills during the last week (10080 minutes) before the match.
                    ((10080.0 - (if (minutesLeft > 10080.0) 10080.0 else minutesLeft)) / 10080.0 * 100).toInt()
                        .coerceIn(0, 100)
                }
                // Example: 2520 minutes left gives (10080 - 2520) / 10080 * 100 = 75 percent; more
                // than a week left gives 0.
                views.setProgressBar(R.id.widget_expanded_countdown_bar, 100, progressPercent, false)
                views.setViewVisibility(R.id.widget_expanded_countdown_bar,
                    if (nextTime == null) View.GONE else View.VISIBLE)
            }

            val dateTextSize = if (isExpanded) 11f else 12f
            val next = neighbors?.next
            // A next match shows its date and time; a previous match shows date, time and score
            // joined by a middle dot, with blank parts left out; an unparsable date falls back to
            // the raw date string.
            val primaryText = if (next != null) {
                val dt = PersianDateUtils.parseDateTime(next.dateIso)
                if (dt != null) {
                    val datePart = PersianDateUtils.formatInTehran("EEEE d MMMM", dt)
                    val timePart = PersianDateUtils.formatInTehran("HH:mm", dt)
                    "$datePart \u00b7 $timePart"
                } else {
                    (next.dateIso ?: "")
                }
            } else if (neighbors?.previous != null) {
                // Smart-cast from the check above, so previous is non-null here.
                val previousMatch = neighbors.previous
                val dt = PersianDateUtils.parseDateTime(previousMatch.dateIso)
                listOf(
                    dt?.let {
                        PersianDateUtils.formatInTehran("EEEE d MMMM", it) + " \u00b7 " + PersianDateUtils.formatInTehran("HH:mm", it)
                    } ?: "",
                    formatScore(previousMatch)
                ).filter { !it.isBlank() }
                    .joinToString(" \u00b7 ")
            } else {
                ""
            }
            setTextBitmap(context, views, R.id.widget_status, primaryText,
                dateTextSize,
                if (isExpanded) Color.WHITE else context.getColor(R.color.widget_status_gray),
                bold = true, widthDp = 130f)

            // Blank venue and date values show a dash instead of leaving the view empty.
            val stadiumText = match.stadium
            setTextBitmap(
                context, views, R.id.widget_venue,
                if (stadiumText.isBlank()) "\u2014" else stadiumText,
                dateTextSize,
                if (isExpanded) -637534209 else context.getColor(R.color.widget_team_gray),
                bold = false, widthDp = 105f
            )

            views.setViewVisibility(R.id.widget_date, View.VISIBLE)
            val dateText = match.dateIso ?: ""
            setTextBitmap(
                context, views, R.id.widget_date,
                if (dateText.isBlank()) "\u2014" else dateText,
                11f,
                if (isExpanded) -1275068417 else context.getColor(R.color.widget_team_gray),
                bold = false, widthDp = 120f
            )

            // A latest-result line appears only when both a previous and a next match exist.
            var scoreText = ""
            val previous = neighbors?.previous
            if (previous != null && neighbors.next != null) {
                val home = previous.hGoal
                val away = previous.aGoal
                // A 0-0 score is hidden, and so is a score with either side missing.
                if (home != null && away != null && (home > 0 || away > 0)) {
                    scoreText = context.getString(R.string.widget_latest_prefix) +
                            " " + previous.homeName + " " + formatScore(previous) + " " +
                            previous.awayName
                }
            }

            setTextBitmap(
                context, views, R.id.widget_score, scoreText,
                11f,
                if (isExpanded) -1711276033 else context.getColor(R.color.widget_status_playing),
                bold = false, widthDp = 150f
            )

            // The label asks for a prediction when a next match exists, and shows the invite text
            // otherwise.
            views.setViewVisibility(R.id.widget_predict, View.VISIBLE)
            val predictLabel = context.getString(
                if (neighbors?.next != null) R.string.widget_predict_admin
                else R.string.widget_predict_invite
            )
            // Expanded cards use the accent colour for this label, and normal cards use white. This
            // is the reverse of most other text.
            val predictColor = if (isExpanded) context.getColor(R.color.widget_accent)
            else Color.WHITE
            setTextBitmap(
                context, views, R.id.widget_predict, predictLabel,
                12f, predictColor,
                bold = true, widthDp = 90f
            )
            // Predict and root taps both open the match URL; they differ only in the content value
            // and request code (2 and 1), so each keeps its own PendingIntent.
            views.setOnClickPendingIntent(
                R.id.widget_predict,
                openLinkPendingIntent(
                    2, context,
                    "${match.matchUrl()}$APP_CONTENT_UTM" + "predict"
                )
            )

            bindAlertToggle(context, views)
            views.setOnClickPendingIntent(
                R.id.widget_root,
                openLinkPendingIntent(
                    1, context,
                    "${match.matchUrl()}$APP_CONTENT_UTM" + "card"
                )
            )
            return views
        }

        /**
         * Sends the proxy-retention setting to the messaging service on API 29 and above, skipping
         * the call when the stored value already equals the requested one.
         */
        @JvmStatic
        fun setProxyRetention(context: Context, syncService: MessagingClient, retain: Boolean) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                return
            }
            val prefs = getMessagingPrefs(context)
            // contains() is checked first, so the false default is not mistaken for a stored
            // false.
            if (prefs.contains("proxy_retention") &&
                prefs.getBoolean("proxy_retention", false) == retain) {
                return
            }
            val rpc = syncService.rpc as CloudRpc
            val result: PendingTask<Void?>
            // Services at or above this version code get the IPC request; older ones get a task
            // already failed with SERVICE_NOT_AVAILABLE.
            if (rpc.metadata.versionCode() >= 241100000) {
                val params = Bundle()
                params.putBoolean("proxy_retention", retain)
                val client = IpcClient.getInstance(rpc.context)
                val requestId: Int
                // The id counter is shared on the client, so it is incremented under the client's
                // lock to keep ids unique across threads.
                synchronized(client) {
                    requestId = client.nextId++
                }
                result = client.send(IpcRequest(requestId, 4, params, 0))
            } else {
                val failure = IOException("SERVICE_NOT_AVAILABLE")
                result = PendingTask<Void?>().apply {
                    fail(failure)
                }
            }
            // The listener runs on the calling thread through a direct executor and is attached
            // through onSuccess.
            result.onSuccess(
                DirectExecutor(),
                ProxyRetentionListener(context, retain)
            )
        }

        /**
         * Prefers the application context, so the same preferences file is used whichever context
         * is passed.
         */
        @JvmStatic
        fun getMessagingPrefs(context: Context): SharedPreferences {
            return (context.applicationContext ?: context)
                .getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE)
        }

        /**
         * Opens a URL through OpenLinkActivity, passing the URL both as the intent data and as an
         * extra; callers give distinct request codes so the PendingIntents stay separate.
         */
        @JvmStatic
        fun openLinkPendingIntent(
            requestCode: Int,
            context: Context,
            url: String
        ): PendingIntent {
            val intent = Intent(context, OpenLinkActivity::class.java).apply {
                data = Uri.parse(url)
                putExtra("com.talrovan.widget.EXTRA_URL", url)
                // NEW_TASK is set because the intent starts from a widget or notification, outside
                // any activity.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            return PendingIntent.getActivity(
                context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }

        /**
         * Posts or updates the ongoing lock-screen notification 1001. It does nothing while the
         * stored flag is off or, on API 33 and above, while notification permission is missing.
         */
        @JvmStatic
        fun showLockscreenCard(context: Context, neighbors: StripNeighbors?) {
            if (!context.getSharedPreferences("arsenal_widget_prefs", Context.MODE_PRIVATE)
                    .getBoolean("lockscreen_card_enabled", false)) {
                return
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                context.checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED
            ) {
                return
            }

            val nm = context.getSystemService(NotificationManager::class.java) ?: return
            // The channel is created only once; later calls reuse it with its settings (low
            // importance, public on the lock screen, no badge, sound or vibration).
            if (nm.getNotificationChannel("next_match") == null) {
                nm.createNotificationChannel(
                    NotificationChannel(
                        "next_match",
                        context.getString(R.string.lockscreen_channel_name),
                        NotificationManager.IMPORTANCE_LOW
                    ).apply {
                        description = context.getString(R.string.lockscreen_channel_desc)
                        setShowBadge(false)
                        lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                        enableVibration(false)
                        setSound(null, null)
                    }
                )
            }

            // The same next-then-previous choice as the widget, so the card and the widget show
            // the same match.
            val match = neighbors?.next ?: neighbors?.previous

            val title = if (match != null) {
                // Dashes in the slug become spaces for the title; for example "a-b" becomes "a b".
                match.matchSlug().replace('-', ' ')
            } else {
                context.getString(R.string.lockscreen_idle_title)
            }
            // An unparsable date falls back to the raw date string; with no match, the idle or
            // loading text is chosen by the fetch timestamp, as in the widget.
            val text = match?.let { m ->
                PersianDateUtils.parseDateTime(m.dateIso)?.let {
                    val datePart = PersianDateUtils.formatInTehran("EEEE d MMMM", it)
                    val timePart = PersianDateUtils.formatInTehran("HH:mm", it)
                    "$datePart \u0633\u0627\u0639\u062a $timePart"
                } ?: (m.dateIso ?: "")
            } ?: context.getString(
                if (context.getSharedPreferences("arsenal_widget_prefs", Context.MODE_PRIVATE)
                        .getLong("strip_fetched_at", 0L) > 0) R.string.widget_status_idle
                else R.string.widget_status_loading
            )

            val builder = Notification.Builder(context, "next_match")
                .setSmallIcon(R.drawable.ic_stat_arsenal)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setShowWhen(false)
                .setCategory(Notification.CATEGORY_EVENT)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .apply {
                    match?.let { m ->
                        val side = m.homeId
                        val homeKey = m.homeSlug
                        val home = m.homeName
                        // A positive side code decides directly; otherwise the home team key or name is checked.
                        var isArsenalHome = false
                        // A positive side code decides the flag alone: only 4 sets it. A zero or
                        // negative code falls back to comparing the home key with a fixed key, or,
                        // without a key, searching the home name for a fixed string.
                        if (side > 0) {
                            if (side == 4) {
                                isArsenalHome = true
                            }
                        } else {
                            isArsenalHome = if (homeKey != null && !homeKey.isBlank()) {
                                homeKey.equals("arsenal", ignoreCase = true)
                            } else {
                                home.contains("\u0622\u0631\u0633\u0646\u0627\u0644")
                            }
                        }
                        // When the flag is set the away crest becomes the large icon, otherwise
                        // the home crest; if the crest does not load, no large icon is set.
                        val lockscreenCrest = if (isArsenalHome) m.awayCrest else m.homeCrest
                        StripStore.loadCrest(context, lockscreenCrest)?.let { bmp ->
                            setLargeIcon(Icon.createWithBitmap(bmp))
                        }
                        val lockscreenContentUrl = m.matchUrl() + "$APP_CONTENT_UTM" + "card"
                        val openApp = Intent(context, OpenLinkActivity::class.java).apply {
                            data = Uri.parse(lockscreenContentUrl)
                            putExtra("com.talrovan.widget.EXTRA_URL", lockscreenContentUrl)
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        }
                        val pi = PendingIntent.getActivity(
                            context, 10, openApp,
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                        )
                        setContentIntent(pi)
                    }
                }

            // Any failure to post is dropped, so the caller never sees an exception from notify.
            runCatching { nm.notify(1001, builder.build()) }
        }

        /**
         * True only when prefix is non-null, no longer than bytes, and equal byte for byte at the
         * start; an empty prefix always matches.
         */
        @JvmStatic
        fun startsWith(bytes: ByteArray, prefix: ByteArray?): Boolean {
            if (prefix != null && bytes.size >= prefix.size) {
                for (index in prefix.indices) {
                    if (bytes[index] != prefix[index]) {
                        return false
                    }
                }
                return true
            }
            return false
        }

        /**
         * An IntArray is widened into a new LongArray; a LongArray is returned as the same
         * instance; any other value, including null, gives null.
         */
        @JvmStatic
        fun toLongArray(value: Serializable?): LongArray? {
            if (value is IntArray) {
                val result = LongArray(value.size)
                for (index in value.indices) {
                    result[index] = value[index].toLong()
                }
                return result
            }
            if (value is LongArray) {
                return value
            }
            return null
        }

        /**
         * Copies exactly length bytes in chunks of up to 8192. Example: 10000 bytes go as 8192,
         * then 1808.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun copyBytes(input: ExifInput, output: ExifOutput, length: Int) {
            var remaining = length
            val buffer = ByteArray(8192)
            while (remaining > 0) {
                val chunk = minOf(remaining, 8192)
                val read = input.read(buffer, 0, chunk)
                // Each read must fill its whole chunk; a short read or end of stream throws, and
                // bytes already written stay written.
                if (read != chunk) {
                    throw IOException("Failed to copy the given amount of bytes from the inputstream to the output stream.")
                }
                remaining -= read
                output.write(buffer, 0, read)
            }
        }

        /**
         * Copies until end of stream; neither stream is closed or flushed here.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun copyStream(input: InputStream, output: OutputStream) {
            val buffer = ByteArray(8192)
            while (true) {
                val read = input.read(buffer)
                if (read == -1) {
                    return
                }
                output.write(buffer, 0, read)
            }
        }

        /**
         * Builds a component that provides a LibraryVersionInfo with the given name and version
         * through a constant factory, with no dependencies.
         */
        @JvmStatic
        fun libraryVersionComponent(name: String, version: String): ComponentSpec {
            val info = LibraryVersionInfo(name, version)
            val provided = HashSet<QualifiedType<*>>()
            val dependencies = HashSet<ComponentDependency>()
            val events = HashSet<Class<*>>()
            provided.add(QualifiedType.of(LibraryVersionInfo::class.java))
            val factory = ConstantFactory(12, info)
            return ComponentSpec(null, HashSet(provided), HashSet(dependencies), 0, 1, factory, events)
        }

        /**
         * Builds a component that provides LibraryVersionInfo and requires Context; its factory
         * gets the name and the extractor to work out the version.
         */
        @JvmStatic
        fun fromContext(name: String, extractor: VersionExtractor): ComponentSpec {
            val interfaces = arrayOfNulls<Class<*>>(0)
            val provided = HashSet<QualifiedType<*>>()
            val dependencies = HashSet<ComponentDependency>()
            val events = HashSet<Class<*>>()
            provided.add(QualifiedType.of(LibraryVersionInfo::class.java))
            for (iface in interfaces) {
                if (iface == null) {
                    throw NullPointerException("Null interface")
                }
                provided.add(QualifiedType.of(iface))
            }
            // Context is the only dependency, and it is checked not to be one of the provided
            // types before it is added.
            val dependency = ComponentDependency.required(Context::class.java)
            if (provided.contains(dependency.type)) {
                throw IllegalArgumentException("Components are not allowed to depend on interfaces they themselves provide.")
            }
            dependencies.add(dependency)
            val factory = ContextExtractorFactory(3, name, extractor)
            return ComponentSpec(null, HashSet(provided), HashSet(dependencies), 0, 1, factory, events)
        }

        /**
         * Below API 28, tracks key events per view in a state object kept in the view's tag, and
         * returns true when the event's key code has a captured entry; on API 28 and above it
         * always returns false.
         */
        @JvmStatic
        fun dispatchUnhandledKey(view: View, event: KeyEvent): Boolean {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                // The state is created and stored in the tag on first use, so later events reuse
                // it.
                var state = view.getTag(androidx.core.R.id.tag_unhandled_key_event_manager) as UnhandledKeyState?
                var reference: WeakReference<View>? = null
                if (state == null) {
                    state = UnhandledKeyState()
                    state.listenerViews = null
                    state.capturedKeys = null
                    state.lastEvent = null
                    view.setTag(androidx.core.R.id.tag_unhandled_key_event_manager, state)
                }
                val lastEvent = state.lastEvent
                // A weak reference to the last event stops the same event from being handled
                // twice; a repeated event falls through and returns false.
                if (lastEvent == null || lastEvent.get() !== event) {
                    state.lastEvent = WeakReference(event)
                    var capturedKeys = state.capturedKeys
                    if (capturedKeys == null) {
                        capturedKeys = SparseArray()
                        state.capturedKeys = capturedKeys
                    }
                    // On key-up the captured entry is taken out, so one press is matched only
                    // once; other actions look it up without removing it.
                    if (event.action == KeyEvent.ACTION_UP) {
                        val index = capturedKeys.indexOfKey(event.keyCode)
                        if (index >= 0) {
                            reference = capturedKeys.valueAt(index)
                            capturedKeys.removeAt(index)
                        }
                    }
                    if (reference == null) {
                        reference = capturedKeys.get(event.keyCode)
                    }
                    // An entry for the key makes this return true, even when its view has been
                    // collected or is detached.
                    if (reference != null) {
                        val target = reference.get()
                        if (target != null && target.isAttachedToWindow) {
                            val listeners = target.getTag(androidx.core.R.id.tag_unhandled_key_listeners) as ArrayList<*>?
                            if (listeners != null) {
                                val last = listeners.size - 1
                                if (last >= 0) {
                                    throw Messages.listenerError(last, listeners)
                                }
                            }
                        }
                        return true
                    }
                }
            }
            // Reached on API 28 and above, for a repeated event, or when the key has no captured
            // entry.
            return false
        }

        /**
         * Escapes the bytes as C-style text: quotes and backslash are escaped, known control bytes
         * get letter escapes, printable ASCII 32 to 126 is kept as is, and every other byte
         * becomes a three-digit octal escape.
         */
        @JvmStatic
        fun escapeDataStoreBytes(bytes: DataStoreByteString): String {
            val builder = StringBuilder(bytes.size())
            for (index in 0 until bytes.size()) {
                // Bytes widen with their sign, so values from 128 to 255 become negative and fall
                // through to the octal branch.
                val b = bytes.byteAt(index).toInt()
                when (b) {
                    34 -> builder.append("\\\"")
                    39 -> builder.append("\\'")
                    92 -> builder.append("\\\\")
                    7 -> builder.append("\\a")
                    8 -> builder.append("\\b")
                    9 -> builder.append("\\t")
                    10 -> builder.append("\\n")
                    11 -> builder.append("\\v")
                    12 -> builder.append("\\f")
                    13 -> builder.append("\\r")
                    else -> {
                        if (b in 32..126) {
                            builder.append(b.toChar())
                        } else {
                            // The masks make negative values come out as bytes. Example: byte 0xFF
                            // becomes -1, whose digits 3, 7, 7 give "\377"; byte 0 gives "\000".
                            builder.append('\\')
                            builder.append(((b ushr 6 and 3) + 48).toChar())
                            builder.append(((b ushr 3 and 7) + 48).toChar())
                            builder.append(((b and 7) + 48).toChar())
                        }
                    }
                }
            }
            return builder.toString()
        }

        /**
         * Same escaping as escapeDataStoreBytes, for the other ByteString type, so a change to one
         * should be made to both.
         */
        @JvmStatic
        fun escapeTinkBytes(bytes: TinkByteString): String {
            val builder = StringBuilder(bytes.size())
            for (index in 0 until bytes.size()) {
                val b = bytes.byteAt(index).toInt()
                when (b) {
                    34 -> builder.append("\\\"")
                    39 -> builder.append("\\'")
                    92 -> builder.append("\\\\")
                    7 -> builder.append("\\a")
                    8 -> builder.append("\\b")
                    9 -> builder.append("\\t")
                    10 -> builder.append("\\n")
                    11 -> builder.append("\\v")
                    12 -> builder.append("\\f")
                    13 -> builder.append("\\r")
                    else -> {
                        if (b in 32..126) {
                            builder.append(b.toChar())
                        } else {
                            builder.append('\\')
                            builder.append(((b ushr 6 and 3) + 48).toChar())
                            builder.append(((b ushr 3 and 7) + 48).toChar())
                            builder.append(((b and 7) + 48).toChar())
                        }
                    }
                }
            }
            return builder.toString()
        }
    }
}
