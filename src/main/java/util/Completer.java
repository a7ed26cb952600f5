package util;

import t.c_2;

import z1.h_2;

public final class Completer {
    public Object timeout;

    public Completer(Object timeout) {
        this.timeout = timeout;
    }

    public void completeExceptionally(Exception exc) {
        // timeout must hold an h_2 here, or the cast throws ClassCastException.
        h_2 future = (h_2) this.timeout;
        c_2 failure = new c_2(exc);
        // Only the first result is stored; listeners are notified after it was set
        if (t.h_2.h.g(future, null, failure)) {
            t.h_2.c(future);
        }
    }

    public Completer() {}
}
