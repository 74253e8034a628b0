/*
 * Test entry of the push SDK stand-in (the real SDK gets messages from its server): hands a payload
 * or a client id to the GTIntentService subclass registered with
 * PushManager.registerPushIntentService, the way the SDK would, on the calling thread.
 */
package com.igexin.sdk;

import android.content.Context;

import com.igexin.sdk.message.GTTransmitMessage;

import java.lang.reflect.Constructor;
import java.util.concurrent.atomic.AtomicInteger;

public final class PushDelivery {

    /** Intent extras read by GTIntentService.onHandleIntent. */
    public static final String EXTRA_PAYLOAD = "com.igexin.sdk.payload";
    public static final String EXTRA_TASK_ID = "com.igexin.sdk.task_id";
    public static final String EXTRA_MESSAGE_ID = "com.igexin.sdk.message_id";

    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    private PushDelivery() {
    }

    /** Delivers a pass-through payload with generated task and message ids. */
    public static GTIntentService deliver(Context context, byte[] payload) {
        int n = SEQUENCE.incrementAndGet();
        return deliver(context, "task-" + n, "message-" + n, payload);
    }

    /**
     * Makes a new instance of the registered intent service, attaches the application context
     * as its base and calls onReceiveMessageData(context, message holding payload). Returns the instance.
     * context may be null to use the one given to PushManager.
     */
    public static GTIntentService deliver(Context context, String taskId, String messageId, byte[] payload) {
        Context target = resolve(context);
        GTIntentService service = newService(target);
        service.onReceiveMessageData(target, newMessage(target, taskId, messageId, payload));
        return service;
    }

    /** Sets PushManager's client id and calls onReceiveClientId on a new registered service instance. */
    public static GTIntentService deliverClientId(Context context, String clientId) {
        Context target = resolve(context);
        PushManager.getInstance().setClientId(clientId);
        GTIntentService service = newService(target);
        service.onReceiveClientId(target, clientId);
        return service;
    }

    static GTTransmitMessage newMessage(Context context, String taskId, String messageId, byte[] payload) {
        GTTransmitMessage message = new GTTransmitMessage();
        message.setTaskId(taskId);
        message.setMessageId(messageId);
        message.setPayload(payload);
        message.setPayloadId(messageId);
        message.setPkgName(context.getPackageName());
        message.setClientId(PushManager.getInstance().getClientid(context));
        return message;
    }

    private static Context resolve(Context context) {
        Context target = context != null ? context : PushManager.getInstance().getContext();
        if (target == null) {
            throw new IllegalStateException("no context: pass one or call PushManager.initialize first");
        }
        return target;
    }

    private static GTIntentService newService(Context context) {
        Class<?> type = PushManager.getInstance().getIntentServiceClass();
        if (type == null) {
            throw new IllegalStateException("PushManager.registerPushIntentService has not been called");
        }
        if (!GTIntentService.class.isAssignableFrom(type)) {
            throw new IllegalStateException(type.getName() + " does not extend " + GTIntentService.class.getName());
        }
        GTIntentService service;
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            service = (GTIntentService) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + type.getName(), e);
        }
        Context base = context.getApplicationContext();
        service.attachForDelivery(base != null ? base : context);
        return service;
    }
}
