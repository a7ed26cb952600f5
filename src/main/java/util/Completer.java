package util;

import androidx.concurrent.futures.AbstractResolvableFuture;

import androidx.concurrent.futures.ResolvableFuture;

public final class Completer {
    public Object future;

    public Completer(Object future) {
        this.future = future;
    }

    public void completeExceptionally(Exception exc) {
        // future must hold a ResolvableFuture here, or the cast throws ClassCastException.
        ResolvableFuture future = (ResolvableFuture) this.future;
        AbstractResolvableFuture.Failure failure = new AbstractResolvableFuture.Failure(exc);
        // Only the first result is stored; listeners are notified after it was set
        if (AbstractResolvableFuture.ATOMIC_HELPER.casValue(future, null, failure)) {
            AbstractResolvableFuture.complete(future);
        }
    }

    public Completer() {}
}
