// Stand-in for EaseUI's notifier: an Android notification of a new IM message.
package com.hyphenate.easeui.controller;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.hyphenate.chat.EMMessage;

public class EaseNotifier {
    private static final int NOTIFY_ID = 341;
    private static final String CHANNEL_ID = "ease_message";
    private final Context mContext;
    private final NotificationManager mManager;

    EaseNotifier(Context context) {
        mContext = context;
        mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息", NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /**
     * This stub only posts the notification, whereas EaseUI's notifier can also play a tone or
     * vibrate.
     */
    public void onNewMsg(EMMessage message) {
        mManager.notify(NOTIFY_ID, new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(message.getFrom())
                .setContentText(message.getBody())
                .setAutoCancel(true)
                .build());
    }

    public void reset() {
        mManager.cancel(NOTIFY_ID);
    }
}
