/*
 * A Runnable that carries either a deferred error reply or a deferred Firebase app initialization,
 * packed into the same five fields. run() switches on kind to cast them back to their real types.
 */
package app.firebase.result;

import tasks.TaskCompletionSource;

import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin;
import io.flutter.plugins.firebase.core.GeneratedAndroidFirebaseCore;

// Kind 0 forwards an error to a wrapped result; kind 1 runs the Firebase app initialization callback.
public final class PostedResultTask implements Runnable {
    public final int kind;
    public final String code;
    public final Object details;
    /**
     * target, message, code and details change meaning with kind: for kind 0 they hold the
     * wrapper, error message, error code and error details; for kind 1 they hold the plugin,
     * options, app name and completion source.
     */
    public final Object target;
    public final Object message;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((MainThreadResult)this.target).delegate.error(
                        this.code, (String) this.message, this.details);
                break;
            // Every kind other than 0 takes the initialization path, so these casts only hold for
            // objects built by the plugin constructor.
            default:
                FlutterFirebaseCorePlugin.initializeApp(
                        (FlutterFirebaseCorePlugin) this.target,
                        (GeneratedAndroidFirebaseCore.CoreFirebaseOptions) this.message,
                        this.code,
                        (TaskCompletionSource) this.details);
                break;
        }
    }

    public PostedResultTask(FlutterFirebaseCorePlugin plugin, GeneratedAndroidFirebaseCore.CoreFirebaseOptions options, String appName, TaskCompletionSource completion) {
        this.kind = 1;
        this.target = plugin;
        this.message = options;
        this.code = appName;
        this.details = completion;
    }

    public PostedResultTask(MainThreadResult mainThreadResult, String errorCode, String errorMessage, Object errorDetails) {
        this.kind = 0;
        this.target = mainThreadResult;
        this.code = errorCode;
        this.message = errorMessage;
        this.details = errorDetails;
    }
}
