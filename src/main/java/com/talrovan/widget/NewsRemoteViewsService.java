package com.talrovan.widget;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViewsService;

import app.widget.NewsRemoteViewsFactory;

import y2.h_2;

public final class NewsRemoteViewsService extends RemoteViewsService {
    @Override
    public RemoteViewsService.RemoteViewsFactory onGetViewFactory(Intent intent) {
        h_2.e("intent", intent);
        // The application context is given to the factory, so the factory does not hold this
        // service instance.
        Context applicationContext = getApplicationContext();
        h_2.d("getApplicationContext(...)", applicationContext);
        return new NewsRemoteViewsFactory(applicationContext);
    }
}
