/*
 * Tests the coroutine plumbing in WidgetUtils and the copy and edit extensions on preferences. No
 * dispatcher is involved: await starts each suspend block directly and reads its result at once.
 * An interceptor that always returns the fixed continuation wrapped shows whether interception
 * took place.
 */
package app.helpers

import androidx.datastore.core.DataMigration
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import app.prefs.copy
import app.prefs.edit
import arsenal.widget.util.WidgetUtils
import coroutines.ContinuationWrapper
import coroutines.RestrictedContinuationWrapper
import datastore.DataUpdater
import kotlin.coroutines.*
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import org.junit.Assert.*
import org.junit.Test

class CoroutinesAndPrefsTest {
    private val w = WidgetUtils
    /**
     * done and wrapped are sentinels that the tests compare by identity.
     */
    private val done = Continuation<Any?>(EmptyCoroutineContext) {}
    private val wrapped = Continuation<Any?>(EmptyCoroutineContext) {}
    private val interceptor = object : AbstractCoroutineContextElement(ContinuationInterceptor), ContinuationInterceptor {
        override fun <T> interceptContinuation(continuation: Continuation<T>) = wrapped as Continuation<T>
    }

    /**
     * Works only for blocks that finish without really suspending; otherwise result is still null
     * and !! throws.
     */
    private fun <T> await(block: suspend () -> T): T {
        var result: Result<T>? = null
        block.startCoroutine(Continuation(EmptyCoroutineContext) { result = it })
        return result!!.getOrThrow()
    }

    @Test
    fun interceptedContinuationUsesContextInterceptor() {
        val started = (suspend { 1 }).createCoroutineUnintercepted(Continuation(interceptor) {})
        // A coroutine whose context has the interceptor comes back as wrapped; one with an empty
        // context is returned unchanged.
        assertSame(wrapped, w.interceptedContinuation(started as Continuation<Any?>))
        assertSame(done, w.interceptedContinuation(done))
    }

    @Test
    fun callSuspendWrapsByContext() {
        // An empty context on the completion gives a RestrictedContinuationWrapper around it; a
        // context with an interceptor gives a ContinuationWrapper that keeps that context.
        val restricted = w.callSuspend({ o, c -> assertEquals("x", o); c }, "x", done)
        assertSame(done, (restricted as RestrictedContinuationWrapper).completion)
        val ordinary = w.callSuspend({ _, c -> c }, null, Continuation(interceptor) {})
        assertSame(interceptor, (ordinary as ContinuationWrapper).context)
    }

    @Test
    fun awaitEachSuspendRunsCleanUpsAndThrowsFirst() {
        val log = ArrayList<String>()
        class M(val name: String, val applies: Boolean, val fail: Boolean) : DataMigration<Any?> {
            override suspend fun shouldMigrate(currentData: Any?) = applies
            override suspend fun migrate(currentData: Any?) = "$currentData+$name"
            override suspend fun cleanUp() { log += name; if (fail) throw IllegalStateException(name) }
        }
        val updater = object : DataUpdater<Any?> {
            override suspend fun updateData(transform: suspend (Any?) -> Any?) = transform("d").also { log += "$it" }
        }
        // Trace: b's shouldMigrate is false, so "d" passes through a, c and e to "d+a+c+e", which
        // is logged first. cleanUp then runs for a, c and e but not for b. a's failure is thrown
        // with c's suppressed, and e still runs after both.
        val ms = listOf(M("a", true, true), M("b", false, true), M("c", true, true), M("e", true, false))
        val thrown = assertThrows(IllegalStateException::class.java) { await { w.awaitEachSuspend(ms, updater) } }
        assertEquals("a", thrown.message)
        assertEquals("c", thrown.suppressed.single().message)
        assertEquals(listOf("d+a+c+e", "a", "c", "e"), log)
    }

    @Test
    fun throwOnFailureThrowsOnlyFailures() {
        val ex = IllegalStateException()
        // A Failure made by createFailure rethrows its own exception, while plain values and null
        // pass through.
        assertSame(ex, assertThrows(IllegalStateException::class.java) { w.throwOnFailure(w.createFailure(ex)) })
        w.throwOnFailure("ok")
        w.throwOnFailure(null)
    }

    @Test
    fun copyMutatesANewInstance() {
        val original = MutablePreferences(linkedMapOf<Any, Any>("a" to 1), true)
        // The block runs on a new instance: the copy gains "b" and the original keeps only "a".
        val copied = await { original.copy { set("b", 2) } }
        assertEquals(mapOf("a" to 1, "b" to 2), copied.asMap())
        assertEquals(mapOf("a" to 1), original.asMap())
    }

    @Test
    fun editFreezesResult() {
        val prefs = MutablePreferences(LinkedHashMap(), false)
        // edit returns the same instance and then freezes it, so the later set throws
        // IllegalStateException.
        assertSame(prefs, await { prefs.edit { it.set("k", 1); it } })
        assertThrows(IllegalStateException::class.java) { prefs.set("k", 2) }
        val foreign = object : Preferences() { override fun asMap() = emptyMap<Any, Any>() }
        // A result that is not MutablePreferences fails with ClassCastException.
        assertThrows(ClassCastException::class.java) { await { prefs.edit { foreign } } }
    }
}
