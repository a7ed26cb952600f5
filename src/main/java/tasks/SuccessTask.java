package tasks;

import app.firebase.result.MainThreadResult;

/** Posted by MainThreadResult: hands a success reply to the wrapped result on the main thread. */
public final class SuccessTask implements Runnable {
    public final int kind;
    public final MainThreadResult target;
    public final Object result;

    public SuccessTask(int kind, MainThreadResult target, Object result) {
        this.kind = kind;
        this.target = target;
        this.result = result;
    }

    @Override
    public final void run() {
        this.target.delegate.success(this.result);
    }
}
