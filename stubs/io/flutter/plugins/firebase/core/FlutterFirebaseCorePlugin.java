// Stand-in for the firebase_core Flutter plugin. No Firebase backend is reached: initialising an
// app records it under its name and completes the caller's task with the app's name and options.
package io.flutter.plugins.firebase.core;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import tasks.TaskCompletionSource;

public final class FlutterFirebaseCorePlugin {
    public final Map<String, GeneratedAndroidFirebaseCore.CoreFirebaseOptions> apps = new LinkedHashMap<>();

    /** The initialise-app step that PostedResultTask runs off the caller's thread. */
    public static void initializeApp(FlutterFirebaseCorePlugin plugin, GeneratedAndroidFirebaseCore.CoreFirebaseOptions options, String appName, TaskCompletionSource completion) {
        if (options == null) {
            completion.setException(new IllegalArgumentException("FirebaseOptions are required to initialise " + appName));
            return;
        }
        plugin.apps.put(appName, options);
        Map<String, Object> app = new HashMap<>();
        app.put("name", appName);
        app.put("options", options);
        completion.setResult(app);
    }
}
