package com.syvitia.wrapper.sdk.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.syvitia.wrapper.unity.USDKActivity;

import java.util.Map;

/**
 * Shows a push as a system notification. The app supplies the title, icons and id.
 */
public abstract class IGGPushMessageHandler {

    private static final String CHANNEL_ID = "igg_push";

    private final Context context;

    public IGGPushMessageHandler(Context context) {
        this.context = context;
    }

    protected abstract String notificationTitle();

    protected abstract int notificationLargeIcon();

    protected abstract int notificationSmallIcon();

    protected abstract int notificationId();

    /**
     * Posts the push's "msg" as a notification whose tap opens USDKActivity with the push's "url".
     * A TSH notice (a payload with "m_crm") is left to the app and posts nothing here.
     *
     * @return whether a notification was posted
     */
    public boolean handleMessage(Map<String, String> data) {
        if (data.containsKey("m_crm")) {
            return false;
        }
        return generateNotification(context, notificationTitle(), data.get("msg"), data.get("url"), USDKActivity.class);
    }

    /**
     * A push without a body posts nothing. The url goes to targetClass as the "url" extra.
     */
    protected boolean generateNotification(Context context, String title, String body, String url, Class<?> targetClass) {
        if (body == null) {
            return false;
        }
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
        }
        int id = notificationId();
        Intent intent = new Intent(context, targetClass).putExtra("url", url);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationManager.notify(id, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(notificationSmallIcon())
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), notificationLargeIcon()))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build());
        return true;
    }
}
