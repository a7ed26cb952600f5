/*
 * Hosts the Flutter UI and registers three method channels on the engine's binary messenger, each
 * answered by its own handler bound to this activity. The widget handler is also kept in a field
 * because runtime permission results arrive on the activity. onRequestPermissionsResult then hands
 * the outcome back to the Dart call that the handler left pending.
 */
package com.talrovan.app;

import android.content.pm.PackageManager;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import app.bridge.InstallHandler;
import app.bridge.InstallerSourceHandler;
import app.bridge.WidgetHandler;

import arsenal.widget.util.WidgetUtils;

import kotlin.jvm.internal.Intrinsics;

public final class MainActivity extends FlutterActivity {
    public WidgetHandler widgetHandler;

    @Override
    public final void configureFlutterEngine(FlutterEngine flutterEngine) {
        Intrinsics.checkNotNullParameter(flutterEngine, "flutterEngine");
        super.configureFlutterEngine(flutterEngine);
        WidgetHandler widgetHandler = new WidgetHandler(this);
        MethodChannel methodChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "talrovan/widgets");
        methodChannel.setMethodCallHandler(widgetHandler);
        // The field is set only once the channel is wired; before configureFlutterEngine runs it
        // is null, and permission callbacks fall through to the superclass.
        this.widgetHandler = widgetHandler;
        InstallerSourceHandler installerSourceHandler = new InstallerSourceHandler(this);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.talrovan.app/install_source").setMethodCallHandler(installerSourceHandler);
        InstallHandler installHandler = new InstallHandler(this);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.talrovan.app/apk_install").setMethodCallHandler(installHandler);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        WidgetHandler widgetHandler = this.widgetHandler;
        // Request code 4101 is routed to the widget handler; any other code, or a null handler,
        // goes to the superclass.
        if (widgetHandler != null && requestCode == 4101) {
            MethodChannel.Result result = widgetHandler.pendingResult;
            if (result == null) {
                return;
            }
            // Cleared before replying, so a second callback for the same request finds no pending
            // result and returns without answering twice.
            widgetHandler.pendingResult = null;
            // An empty grantResults counts as denied. Only PERMISSION_GRANTED enables the feature.
            Integer num = grantResults.length != 0 ? grantResults[0] : null;
            if (num != null && num == PackageManager.PERMISSION_GRANTED) {
                // pendingLockScreen decides which feature a grant turns on: the lock-screen card
                // or the match alert.
                if (widgetHandler.pendingLockScreen) {
                    WidgetUtils.setLockscreenCardEnabled(widgetHandler.activity, true);
                } else {
                    widgetHandler.applyMatchAlert(true);
                }
            }
            // The status is sent whether or not permission was granted, so the pending Dart call
            // is answered even on denial.
            result.success(widgetHandler.buildStatus());
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
