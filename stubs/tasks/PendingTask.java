// Stand-in for Play services' Task: completed once with a value or a failure; success listeners
// run on their executor once it succeeds, and never when it fails.
package tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public final class PendingTask<T> {
    public interface SuccessListener<T> {
        void onSuccess(T result);
    }

    private boolean complete;
    private T result;
    private Exception exception;
    private final List<Runnable> waiting = new ArrayList<>();

    /**
     * The task completes itself here, unlike Play services, where a Task is completed only through
     * its TaskCompletionSource.
     */
    public void succeed(T value) {
        List<Runnable> run;
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            result = value;
            run = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Runnable listener : run) {
            listener.run();
        }
    }

    public synchronized void fail(Exception failure) {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
        complete = true;
        exception = failure;
        waiting.clear();
    }

    public PendingTask<T> onSuccess(Executor executor, SuccessListener<? super T> listener) {
        Runnable call = () -> executor.execute(() -> listener.onSuccess(result));
        synchronized (this) {
            if (!complete) {
                waiting.add(call);
                return this;
            }
            if (exception != null) {
                return this;
            }
        }
        call.run();
        return this;
    }
}
