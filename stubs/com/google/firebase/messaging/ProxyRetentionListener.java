// Stand-in for Firebase messaging's proxy-retention success listener: once the service accepts
// the setting, it is stored in the messaging preferences.
package com.google.firebase.messaging;

import android.content.Context;

import arsenal.widget.util.WidgetUtils;

import tasks.PendingTask;

public final class ProxyRetentionListener implements PendingTask.SuccessListener<Void> {
    private final Context context;
    private final boolean retain;

    public ProxyRetentionListener(Context context, boolean retain) {
        this.context = context;
        this.retain = retain;
    }

    @Override
    public void onSuccess(Void result) {
        WidgetUtils.getMessagingPrefs(context).edit().putBoolean("proxy_retention", retain).apply();
    }
}
