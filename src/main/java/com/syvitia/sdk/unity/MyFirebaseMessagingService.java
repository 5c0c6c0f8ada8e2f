/*
 * Handles Firebase Cloud Messaging events. New tokens go to AppsFlyer, AppsFlyer uninstall probes
 * are dropped, and every other message goes first to the parent IGGFCMMessagingService and is then
 * checked for TSH content. If the app is in the background, a TSH message becomes a system
 * notification that opens USDKActivity. In the foreground it is broadcast as
 * ACTION_TSH_NOTIFICATION instead, which USDKDemoCustomMainActivity turns into a dialog. The
 * parent's own push notifications take their title, icons and id from the handler returned by
 * getIGGPushMessageHandler.
 */
package com.syvitia.sdk.unity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.RemoteMessage;
import com.syvitia.sdk.unity.helper.R;
import com.syvitia.tsh.base.IGGTSHybridDialog;
import com.syvitia.wrapper.sdk.push.IGGFCMMessagingService;
import com.syvitia.wrapper.sdk.push.IGGPushMessageHandler;
import com.syvitia.wrapper.unity.USDKActivity;
import com.syvitia.wrapper.util.backgroundcheck.SDKBackgroundUtil;

import java.util.Map;
import java.util.Random;

public class MyFirebaseMessagingService extends IGGFCMMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Action shared with the main activity's receiver; the broadcast carries the message text in
     * the "msg" extra.
     */
    public static final String ACTION_TSH_NOTIFICATION = "ACTION_TSH_NOTIFICATION";

    @Override
    public void onNewToken(String s) {
        Log.i(TAG, "onNewToken:" + s);
        // Registers each refreshed token with AppsFlyer so its uninstall-tracking pushes can reach
        // this device.
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages with this key are AppsFlyer uninstall probes; returning early keeps them away
        // from the parent handler and the TSH check, so nothing is shown.
        if (remoteMessage.getData().containsKey("af-uinstall-tracking")) {
            return;
        }
        // The parent handles the message before the TSH check below, so a TSH message still passes
        // through the generic push handling first.
        super.onMessageReceived(remoteMessage);

        Map<String, String> params = remoteMessage.getData();

        // 检测TSH通知
        boolean tshMsg = IGGTSHybridDialog.Companion
                .sharedInstance()
                .didReceiveRemoteNotifications(params);
        if (tshMsg) {
            if (!SDKBackgroundUtil.isIGGSDKAppInForeground(this)) {
                Intent intent = new Intent(this, USDKActivity.class);
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // The fixed request code 1 combined with FLAG_UPDATE_CURRENT makes every TSH
                // notification reuse one PendingIntent rather than create a new one.
                PendingIntent mPendingIntent = PendingIntent.getActivity(
                        GlobalApplication.getInstance(), 1,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // Channels exist only from API 26; creating a channel whose id already exists does
                // not add a second one, so this runs on every message.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel mChannel = new NotificationChannel("100001", "TS", NotificationManager.IMPORTANCE_HIGH);
                    notificationManager.createNotificationChannel(mChannel);
                }
                // The fixed notification id 1 makes a newer TSH notification replace the previous
                // one instead of adding another.
                notificationManager.notify(1, new NotificationCompat.Builder(this, "100001")
                        .setContentTitle(getApplicationContext().getString(R.string.app_name))
                        .setContentText(params.get("msg"))
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.drawable.notification_small_icon_em)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.notification_icon_em))
                        .setAutoCancel(true)
                        .setContentIntent(mPendingIntent)
                        .build()
                );
            } else {
                // 前台时发送广播
                Intent intent = new Intent(ACTION_TSH_NOTIFICATION);
                // In the foreground no notification is posted; the text only reaches a receiver
                // registered at that moment, such as the main activity while it is resumed.
                intent.putExtra("msg", params.get("msg"));
                sendBroadcast(intent);
            }
        }

    }

    @Override
    protected IGGPushMessageHandler getIGGPushMessageHandler() {
        // The parent's push notifications get their title, icons and id from this handler;
        // generateNotification only defers to the parent.
        return new IGGPushMessageHandler(getApplicationContext()) {

            @Override
            protected String notificationTitle() {
                return MyFirebaseMessagingService.this.getApplicationContext().getString(R.string.app_name);
            }

            @Override
            protected int notificationLargeIcon() {
                return R.drawable.notification_icon_fm;
            }

            @Override
            protected int notificationSmallIcon() {
                return R.drawable.notification_small_icon_fm;
            }

            @Override
            protected int notificationId() {
                // Each notification draws a fresh id in the range 0 to 49999, so separate pushes
                // normally stack. Two pushes that draw the same id replace one another.
                return randomIntValue();
            }

            @Override
            protected boolean generateNotification(Context context, String title, String body, String url, Class<?> targetClass) {
                return super.generateNotification(context, title, body, url, targetClass);
            }

            private int randomIntValue() {
                Random random = new Random();
                int result = random.nextInt(50000);
                Log.i(TAG, "randomIntValue:" + result);
                return result;
            }
        };
    }

}
