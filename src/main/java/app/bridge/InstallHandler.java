/*
 * Exposes APK installation to Flutter over a method channel. "install" turns a file path into a
 * content URI through FileProvider and opens the system package installer. "canInstall" reports
 * whether this app may request package installs, and "openInstallPermissionSettings" opens this
 * app's unknown-sources settings page. Each handled call answers the result once, and unknown or
 * null method names get notImplemented.
 */
package app.bridge;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.talrovan.app.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class InstallHandler implements MethodChannel.MethodCallHandler {

    public final MainActivity activity;

    public InstallHandler(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Throws before any URI is built if the file is missing. The authority is the package name
     * plus ".updateprovider", so the file must lie under a path that provider exposes, or
     * getUriForFile throws. The exception reaches the caller, and onMethodCall turns it into an
     * install_failed error.
     */
    public final void installApk(File file) {
        if (!file.exists()) {
            throw new IllegalStateException("APK not found at " + file.getAbsolutePath());
        }
        MainActivity activity = this.activity;
        Uri uriForFile = FileProvider.getUriForFile(activity, activity.getPackageName() + ".updateprovider", file);
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
        // Grant read access to the content URI and start the installer in a new task.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @Override // io.flutter.plugin.common.MethodChannel.MethodCallHandler
    public final void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(methodCall, "call");
        Intrinsics.checkNotNullParameter(result, "result");
        String method = methodCall.method;
        if (method != null) {
            int hashCode = method.hashCode();
            MainActivity activity = this.activity;
            // The hash code only narrows the name; each branch still checks equals, so a different
            // name with a colliding hash falls through to notImplemented.
            if (hashCode != 553440171) {
                if (hashCode != 1927968995) {
                    if (hashCode == 1957569947 && method.equals("install")) {
                        String path = (String) methodCall.argument("path");
                        // A null, empty or whitespace-only path is rejected as bad_args without
                        // touching the file system.
                        if (path != null && !StringsKt.isBlank(path)) {
                            try {
                                installApk(new File(path));
                                result.success(Boolean.TRUE);
                                return;
                            } catch (Exception e) {
                                // Any exception from installApk, such as the missing-file one,
                                // becomes install_failed with its message. Success only means the
                                // installer activity was started, not that installation finished.
                                result.error("install_failed", e.getMessage(), null);
                                return;
                            }
                        }
                        result.error("bad_args", "path is required", null);
                        return;
                    }
                } else if (method.equals("openInstallPermissionSettings")) {
                    // The package: URI targets this app's own settings entry, and the call answers
                    // null at once without waiting for the user.
                    Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + activity.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Intrinsics.checkNotNullExpressionValue(intent, "addFlags(...)");
                    activity.startActivity(intent);
                    result.success(null);
                    return;
                }
            } else if (method.equals("canInstall")) {
                result.success(activity.getPackageManager().canRequestPackageInstalls());
                return;
            }
        }
        result.notImplemented();
    }
}
