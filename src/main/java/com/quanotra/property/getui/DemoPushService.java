/*
 * Service handed to the push SDK that does no work itself. START_STICKY asks the system to restart
 * it after it is killed, and onBind returns null, so it cannot be bound.
 */
package com.quanotra.property.getui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 推送SDK运行所用的服务（交给 PushManager.initialize），本身不做事
 */
public class DemoPushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
