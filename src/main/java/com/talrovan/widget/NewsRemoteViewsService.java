/*
 * Supplies the factory that fills this service's collection views: each bind request gets a new
 * NewsRemoteViewsFactory built with the application context, not this service.
 */
package com.talrovan.widget;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViewsService;

import app.widget.NewsRemoteViewsFactory;

import kotlin.jvm.internal.Intrinsics;

public final class NewsRemoteViewsService extends RemoteViewsService {
    @Override
    public RemoteViewsService.RemoteViewsFactory onGetViewFactory(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        return new NewsRemoteViewsFactory(applicationContext);
    }
}
