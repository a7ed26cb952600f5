// Stand-in for androidx.concurrent's AbstractResolvableFuture, with the members that the library
// keeps private and util.Completer reaches: the value is set once by compare-and-set
// (ATOMIC_HELPER.casValue), complete() then runs the listeners that were waiting, and a Failure
// holds the exception that a future completed with.
package androidx.concurrent.futures;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractResolvableFuture {
    public static final AtomicHelper ATOMIC_HELPER = new AtomicHelper();

    public volatile Object value;
    private final List<Runnable> listeners = new ArrayList<>();

    public final void addListener(Runnable listener) {
        synchronized (this) {
            if (value == null) {
                listeners.add(listener);
                return;
            }
        }
        listener.run();
    }

    public static void complete(AbstractResolvableFuture future) {
        List<Runnable> waiting;
        synchronized (future) {
            waiting = new ArrayList<>(future.listeners);
            future.listeners.clear();
        }
        for (Runnable listener : waiting) {
            listener.run();
        }
    }

    public static final class AtomicHelper {
        public boolean casValue(AbstractResolvableFuture future, Object expect, Object update) {
            synchronized (future) {
                if (future.value != expect) {
                    return false;
                }
                future.value = update;
                return true;
            }
        }
    }

    public static final class Failure {
        public final Throwable exception;

        public Failure(Throwable exception) {
            this.exception = exception;
        }
    }
}
