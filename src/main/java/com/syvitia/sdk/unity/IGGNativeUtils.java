/*
 * Static helpers for the Unity side. They show a toast on the UI thread, pass Google token
 * requests to GetGoogleAccountTokenProxyActivity, and open a URL in an external viewer, all
 * through UnityPlayer.currentActivity.
 */
package com.syvitia.sdk.unity;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class IGGNativeUtils {

    public interface GoogleAccountTokenListener {
        void onComplete(boolean isSuccess, String token);
    }

    /**
     * A single Toast is shared across calls, so a new message replaces the shown text instead of
     * stacking another toast. It is only touched inside the UI-thread runnable.
     */
    private static Toast toast;

    public static void showToast(final String message) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The toast is built on first use with the current activity; later calls only swap
                // its text.
                if (toast == null) {
                    toast = Toast.makeText(UnityPlayer.currentActivity, message, Toast.LENGTH_SHORT);
                } else {
                    toast.setText(message);
                }
                toast.show();
            }
        });
    }

    public static void fetchGoogleTokenLegacy(GoogleAccountTokenListener listener) {
        GetGoogleAccountTokenProxyActivity.fetchTokenLegacy(listener);
    }

    /**
     * Both fetch methods pass the listener through unchanged and differ only in which proxy method
     * they call.
     */
    public static void fetchGoogleToken(GoogleAccountTokenListener listener) {
        GetGoogleAccountTokenProxyActivity.fetchToken(listener);
    }

    public static void openBrowser(String locationUrl) {
        try {
            Uri uri = Uri.parse(locationUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            UnityPlayer.currentActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
