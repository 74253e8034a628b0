/*
 * Push SDK callback service. A new client id replaces any earlier one as the stored BaiDuPush
 * record. Each transmitted message is acknowledged, decoded as UTF-8, copied into the shared
 * VFunApplication.payloadData buffer and broadcast with action GETUI_MESSAGE. The other callbacks
 * do nothing.
 */
package com.quanotra.property.getui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.quanotra.property.VFunApplication;
import com.quanotra.property.entity.BaiDuPush;

import org.litepal.crud.DataSupport;

import java.nio.charset.Charset;

/**
 * 接收推送：保存客户端标识（请求参数 clientId），把透传消息以 GETUI_MESSAGE 广播交给首页打开对应页面
 */
public class DemoIntentService extends GTIntentService {

    private static final String TAG = "DemoIntentService";
    /** 首页 MainActivity 接收的广播 */
    public static final String ACTION_GETUI_MESSAGE = "GETUI_MESSAGE";
    /** 广播中消息内容（JSON）的键 */
    public static final String EXTRA_GETUI_MESSAGE = "getui_message";
    /** 回执：已收到透传消息 */
    private static final int FEEDBACK_ACTION_RECEIVED = 90001;

    public DemoIntentService() {
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.d(TAG, "clientid = " + clientid);
        if (TextUtils.isEmpty(clientid)) {
            return;
        }
        BaiDuPush push = DataSupport.findLast(BaiDuPush.class);
        // Skips the write when the stored id is unchanged, so repeated id callbacks leave the
        // table untouched.
        if (push != null && clientid.equals(push.getUserId())) {
            return;
        }
        // Every record is deleted before saving, so this path leaves one record, which findLast
        // returns next time.
        DataSupport.deleteAll(BaiDuPush.class);
        push = new BaiDuPush();
        push.setUserId(clientid);
        push.save();
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        byte[] payload = msg.getPayload();
        // The receipt is sent before the payload is checked, so even empty or missing payloads are
        // acknowledged.
        PushManager.getInstance().sendFeedbackMessage(context, msg.getTaskId(), msg.getMessageId(),
                FEEDBACK_ACTION_RECEIVED);
        if (payload == null) {
            return;
        }
        String data = new String(payload, Charset.forName("UTF-8"));
        Log.d(TAG, "payload = " + data);
        if (TextUtils.isEmpty(data)) {
            return;
        }
        // Readers that take the same lock see either the old message or the new one whole. The
        // buffer holds only the latest message.
        synchronized (VFunApplication.payloadData) {
            VFunApplication.payloadData.setLength(0);
            VFunApplication.payloadData.append(data);
        }
        Intent intent = new Intent(ACTION_GETUI_MESSAGE);
        intent.putExtra(EXTRA_GETUI_MESSAGE, data);
        // Implicit broadcast carrying the text as an extra; any receiver registered for this
        // action gets it.
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
    }
}
