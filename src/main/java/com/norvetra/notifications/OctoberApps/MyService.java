package com.norvetra.notifications.OctoberApps;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that MyReceiver stops once a call is answered or ends. Nothing starts it.
 */
public class MyService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
