// Stand-in for androidx.concurrent's resolvable-future base under its short name: the value is set
// once by compare-and-set (h.g), then c() runs the listeners that were waiting.
package t;

import java.util.ArrayList;
import java.util.List;

public abstract class h_2 {
    public static final AtomicHelper h = new AtomicHelper();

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

    public static void c(h_2 future) {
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
        public boolean g(h_2 future, Object expect, Object update) {
            synchronized (future) {
                if (future.value != expect) {
                    return false;
                }
                future.value = update;
                return true;
            }
        }
    }
}
