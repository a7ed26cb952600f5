// Stand-in for Play services' messenger IPC client, one per process. No Play services process is
// here to talk to: a request is accepted when the Play services package is installed, and fails
// with SERVICE_NOT_AVAILABLE when it is not.
package gms;

import android.content.Context;

import java.io.IOException;

import tasks.PendingTask;

public final class IpcClient {
    private static IpcClient instance;

    private final Context context;
    public int nextId;

    private IpcClient(Context context) {
        this.context = context;
    }

    public static synchronized IpcClient getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != appContext) {
            instance = new IpcClient(appContext);
        }
        return instance;
    }

    public PendingTask<Void> send(IpcRequest request) {
        PendingTask<Void> task = new PendingTask<>();
        if (new Metadata(context).versionCode() < 0) {
            task.fail(new IOException("SERVICE_NOT_AVAILABLE"));
        } else {
            task.succeed(null);
        }
        return task;
    }
}
