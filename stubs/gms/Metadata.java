// Stand-in for Play services' metadata: the version code of the installed Google Play services
// package, or -1 when it is not installed.
package gms;

import android.content.Context;
import android.content.pm.PackageManager;

public final class Metadata {
    static final String GMS_PACKAGE = "com.google.android.gms";
    private final Context context;

    public Metadata(Context context) {
        this.context = context;
    }

    public int versionCode() {
        try {
            return (int) context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
