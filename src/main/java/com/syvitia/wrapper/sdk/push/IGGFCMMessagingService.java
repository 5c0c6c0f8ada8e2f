package com.syvitia.wrapper.sdk.push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives FCM messages and hands each message's data to the app's push handler.
 */
public abstract class IGGFCMMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        getIGGPushMessageHandler().handleMessage(remoteMessage.getData());
    }

    protected abstract IGGPushMessageHandler getIGGPushMessageHandler();
}
