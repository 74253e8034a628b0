/*
 * Plain stand-in for the push SDK's GTIntentService (not served by any registry): the base class
 * of the app's push-receiving service. Every callback is a no-op to override; PushDelivery calls
 * them the way the SDK would.
 */
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends IntentService {

    public GTIntentService() {
        super("GTIntentService");
    }

    /** A service started with a PushDelivery.EXTRA_PAYLOAD byte[] extra passes it to onReceiveMessageData. */
    @Override
    protected void onHandleIntent(Intent intent) {
        byte[] payload = intent == null ? null : intent.getByteArrayExtra(PushDelivery.EXTRA_PAYLOAD);
        if (payload != null) {
            onReceiveMessageData(this, PushDelivery.newMessage(this, intent.getStringExtra(PushDelivery.EXTRA_TASK_ID),
                    intent.getStringExtra(PushDelivery.EXTRA_MESSAGE_ID), payload));
        }
    }

    final void attachForDelivery(Context base) {
        attachBaseContext(base);
    }

    public void onReceiveServicePid(Context context, int pid) {
    }

    public void onReceiveClientId(Context context, String clientid) {
    }

    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
    }

    public void onReceiveOnlineState(Context context, boolean online) {
    }

    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
    }

    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
    }

    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
    }
}
