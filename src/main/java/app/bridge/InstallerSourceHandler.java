/*
 * Answers the Flutter "installer" call with the package name of whatever installed this app, or
 * null when none is recorded or the lookup throws; any other method gets notImplemented.
 */
package app.bridge;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.talrovan.app.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.Intrinsics;

public final class InstallerSourceHandler implements MethodChannel.MethodCallHandler {

    public final MainActivity activity;

    public InstallerSourceHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override // io.flutter.plugin.common.MethodChannel.MethodCallHandler
    public final void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(methodCall, "call");
        Intrinsics.checkNotNullParameter(result, "result");
        if (Intrinsics.areEqual(methodCall.method, "installer")) {
            Context context = this.activity;
            String installingPackageName = null;
            try {
                PackageManager packageManager = context.getPackageManager();
                // API 30 and later read it from getInstallSourceInfo, where
                // getInstallerPackageName is deprecated; older versions use the direct call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    installingPackageName = packageManager.getInstallSourceInfo(context.getPackageName()).getInstallingPackageName();
                } else {
                    installingPackageName = packageManager.getInstallerPackageName(context.getPackageName());
                }
            } catch (Exception unused) {
            }
            // Any exception leaves the name null, so this method always answers success and never
            // an error.
            result.success(installingPackageName);
            return;
        }
        result.notImplemented();
    }
}
