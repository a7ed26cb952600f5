// Stand-in for the firebase_core plugin's generated message types.
package io.flutter.plugins.firebase.core;

public final class GeneratedAndroidFirebaseCore {
    private GeneratedAndroidFirebaseCore() {
    }

    /** The Firebase options the Dart side sends with an app to initialise. */
    public static final class CoreFirebaseOptions {
        public String apiKey;
        public String appId;
        public String projectId;
    }
}
