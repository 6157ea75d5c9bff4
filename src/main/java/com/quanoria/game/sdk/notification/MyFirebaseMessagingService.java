package com.quanoria.game.sdk.notification;

import android.util.Log;

import androidx.annotation.NonNull;

import com.quanoria.game.sdk.bridge.SDKNotification;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * 用于接收FCM推送的消息，能够扩展自定义操作
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.  接收消息
     * @param remoteMessage   Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Runs for data messages, and for notification messages only while the app is in the
        // foreground; in the background the system tray shows those without calling this method.
        Log.d(TAG, "FCM From: " + remoteMessage.getFrom()); //发送人

        // Check if message contains a data payload.  后台推送消息，可以用于数据加载和任务创建
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            scheduleJob();
        }

        // Check if message contains a notification payload.    //接收消息
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "FCM Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        // Called when a token is first issued and whenever it changes, so every call must be
        // forwarded.
        Log.d(TAG, "Refreshed fcmToken: " + token);
        sendRegistrationToServer(token);
    }

    private void scheduleJob() {
    }


    /**
     * 保存FCM token
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        // SDKNotification receives each new token as it arrives.
        SDKNotification.setFcmToken(token);
        Log.d(TAG, "fcmToken:" + token);
    }

}
