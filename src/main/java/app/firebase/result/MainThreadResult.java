/*
 * Wraps a MethodChannel.Result so each reply is handed to a Handler on the main looper instead of
 * being sent from the calling thread. Each of the three reply methods builds a Runnable holding
 * its arguments and posts it. Errors go through PostedResultTask, which later calls
 * delegate.error.
 */
package app.firebase.result;

import tasks.NotImplementedTask;
import tasks.SuccessTask;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.MethodChannel;

public final class MainThreadResult implements MethodChannel.Result {
    public final MethodChannel.Result delegate;
    public final Handler handler;

    public MainThreadResult(MethodChannel.Result result) {
        this.delegate = result;
        // getMainLooper makes every posted reply run on the main thread, whichever thread builds
        // this wrapper or calls it.
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final void error(String errorCode, String errorMessage, Object errorDetails) {
        PostedResultTask task = new PostedResultTask(this, errorCode, errorMessage, errorDetails);
        this.handler.post(task);
    }

    @Override
    public final void notImplemented() {
        NotImplementedTask task = new NotImplementedTask(2, this.delegate);
        this.handler.post(task);
    }

    @Override
    public final void success(Object result) {
        SuccessTask task = new SuccessTask(1, this, result);
        this.handler.post(task);
    }
}
