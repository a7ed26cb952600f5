package tasks;

import io.flutter.plugin.common.MethodChannel;

/** Posted by MainThreadResult: answers notImplemented on the wrapped result on the main thread. */
public final class NotImplementedTask implements Runnable {
    public final int kind;
    public final MethodChannel.Result delegate;

    public NotImplementedTask(int kind, MethodChannel.Result delegate) {
        this.kind = kind;
        this.delegate = delegate;
    }

    @Override
    public final void run() {
        this.delegate.notImplemented();
    }
}
