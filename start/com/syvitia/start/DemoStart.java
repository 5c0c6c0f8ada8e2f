/*
 * The start: runs the demo app under Robolectric, the Android host here, and prints what it shows.
 * Run it with the README's start command; it is not one of the tests.
 */
package com.syvitia.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;
import com.syvitia.game.SignInProxy;
import com.syvitia.sdk.unity.MyFirebaseMessagingService;
import com.syvitia.sdk.unity.USDKDemoCustomMainActivity;
import com.syvitia.tsh.R;
import com.syvitia.tsh.base.IGGTSHybridDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric's runner gives the method a simulated Android environment on the JVM, so activities,
 * services, dialogs and WebViews run without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoStart {

    @Test
    public void start() {
        // Android creates the application and the launcher activity from the manifest.
        USDKDemoCustomMainActivity activity =
                Robolectric.buildActivity(USDKDemoCustomMainActivity.class).setup().get();
        // Names the Application class that was built from the manifest.
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("activity: " + activity.getClass().getName());

        // The game's part hands in its sign-in.
        IGGTSHybridDialog.Companion.sharedInstance().setTSHCompactProxy(new SignInProxy("1051029902", "2018601"));

        // Firebase's part delivers a TSH push.
        Bundle data = new Bundle();
        // "m_crm" is the key that IGGPushMessageHandler.handleMessage treats as a TSH notice,
        // posting no system notification for it.
        data.putString("m_crm", "1");
        data.putString("msg", "Your ticket has a new reply.");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        // Work posted to the main looper runs only when the looper is idled, so without this the
        // dialog would not exist yet.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // With no alert dialog the push did not become a confirm prompt, and the run stops after
        // saying so.
        if (confirm == null) {
            System.out.println("no dialog shown");
            return;
        }
        ShadowAlertDialog shown = shadowOf(confirm);
        System.out.println("dialog title: " + shown.getTitle());
        System.out.println("dialog message: " + shown.getMessage());
        System.out.println("dialog buttons: " + confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getText()
                + " | " + confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        // Prints null when no toast was shown.
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());

        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles again so that whatever the click posted runs before the panel's WebView is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();

        // The latest shown dialog is taken as the panel, and wv_tsh is the WebView id the panel
        // layout uses.
        WebView webView = ShadowDialog.getLatestDialog().findViewById(R.id.wv_tsh);
        // The shadow records the last loadUrl call, so this URL and the headers below come from
        // the final page load.
        System.out.println("panel loaded URL: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("panel headers: " + shadowOf(webView).getLastAdditionalHttpHeaders());
        System.out.println("panel user agent: " + webView.getSettings().getUserAgentString());
    }
}
