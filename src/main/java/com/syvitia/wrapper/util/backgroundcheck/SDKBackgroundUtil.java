/*
 * Finds the app's own process, matched by package name, in the running process list and reports
 * foreground only when that process has foreground importance.
 */
package com.syvitia.wrapper.util.backgroundcheck;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class SDKBackgroundUtil {

    /**
     * Whether the app's own process is running with foreground importance.
     */
    public static boolean isIGGSDKAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // A missing process list counts as background.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())) {
                // Every importance other than IMPORTANCE_FOREGROUND counts as background.
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        // A process not in the list also counts as background.
        return false;
    }
}
