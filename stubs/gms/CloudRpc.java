// Stand-in for Play services' cloud-messaging RPC: the context it talks from and the installed
// Play services' metadata.
package gms;

import android.content.Context;

public final class CloudRpc {
    public final Context context;
    public final Metadata metadata;

    public CloudRpc(Context context) {
        this.context = context;
        this.metadata = new Metadata(context);
    }
}
