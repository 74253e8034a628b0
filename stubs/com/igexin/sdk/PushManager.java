/*
 * Plain stand-in for the push SDK's PushManager (not served by any registry): connects to no
 * server; it records the context and the service classes the app registers (used by PushDelivery).
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private volatile Context context;
    private volatile Class<?> pushServiceClass;
    private volatile Class<?> intentServiceClass;
    private volatile String clientId;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> userServiceClass) {
        this.context = context;
        this.pushServiceClass = userServiceClass;
    }

    public void registerPushIntentService(Context context, Class<?> intentServiceClass) {
        if (this.context == null) {
            this.context = context;
        }
        this.intentServiceClass = intentServiceClass;
    }

    /** The client id handed over with PushDelivery.deliverClientId, or null. */
    public String getClientid(Context context) {
        return clientId;
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return true;
    }

    public Context getContext() {
        return context;
    }

    public Class<?> getPushServiceClass() {
        return pushServiceClass;
    }

    public Class<?> getIntentServiceClass() {
        return intentServiceClass;
    }

    void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /** Forgets everything recorded (for tests). */
    public void reset() {
        context = null;
        pushServiceClass = null;
        intentServiceClass = null;
        clientId = null;
    }
}
