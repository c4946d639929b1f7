package com.norvetra.notifications.OctoberApps;

import android.app.Application;

/**
 * Starts the app-open ad manager when the app is created.
 */
public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        new AppOpenManager(this);
    }
}
