/*
 * Drives the demo app under Robolectric and checks what it does with push messages, toasts, the
 * browser and Google account tokens. Pushes go straight to the app's FCM service, and the main
 * looper is idled afterwards so queued work runs before anything is asserted. Notifications are
 * read from the shadow NotificationManager, and where a tap leads from the intent saved in each
 * one's pending intent; dialogs and toasts come from Robolectric's shadows.
 */
package com.syvitia.sdk.unity

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.app.Notification
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.google.firebase.messaging.RemoteMessage
import com.syvitia.sdk.unity.helper.R
import com.syvitia.tsh.ui.HybridDialogController
import com.syvitia.wrapper.unity.USDKActivity
import com.unity3d.player.UnityPlayer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DemoAppTest {
    private val app = RuntimeEnvironment.getApplication()
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

    private fun start() = Robolectric.buildActivity(USDKDemoCustomMainActivity::class.java).setup()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun push(vararg data: Pair<String, String>) {
        val bundle = Bundle()
        data.forEach { bundle.putString(it.first, it.second) }
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onMessageReceived(RemoteMessage(bundle))
        // Runs whatever the service queued on the main thread before the caller asserts.
        idle()
    }

    private fun opens(n: Notification) = shadowOf(n.contentIntent).savedIntent

    @Test
    fun startRegistersTshReceiverWhileResumed() {
        val main = start()
        assertSame(app, GlobalApplication.getInstance())
        assertSame(main.get(), UnityPlayer.currentActivity)
        // True while some registered receiver's filter has the TSH notification action.
        fun live() = shadowOf(app).registeredReceivers.any {
            it.intentFilter.hasAction(MyFirebaseMessagingService.ACTION_TSH_NOTIFICATION)
        }
        assertTrue(live())
        // Pausing the activity must unregister that receiver.
        main.pause()
        assertFalse(live())
    }

    @Test
    fun ordinaryPushShownAppsFlyerPushDropped() {
        // A push marked for AppsFlyer uninstall tracking posts nothing, even though it has a
        // message.
        push("af-uinstall-tracking" to "true", "msg" to "x")
        assertEquals(0, notifications.size())
        push("msg" to "hello", "url" to "https://example.com/a")
        val n = notifications.allNotifications.single()
        assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("hello", n.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(R.drawable.notification_small_icon_fm, n.smallIcon.resId)
        // Tapping opens USDKActivity, which carries the push's url as the url extra.
        assertEquals(USDKActivity::class.java.name, opens(n).component!!.className)
        assertEquals("https://example.com/a", opens(n).getStringExtra("url"))
    }

    @Test
    fun tshPushInBackgroundPostsNotificationOne() {
        // The app's own process is listed as cached, so the app counts as being in the background.
        val process = RunningAppProcessInfo(app.packageName, 1, null)
        process.importance = RunningAppProcessInfo.IMPORTANCE_CACHED
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(process))
        push("m_crm" to "1", "msg" to "new reply")
        assertEquals(1, notifications.size())
        // The TSH notice is posted under id 1 on channel 100001, with a different small icon from
        // the one the ordinary push uses.
        val n = notifications.getNotification(1)
        assertEquals("100001", n.channelId)
        assertEquals("new reply", n.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(R.drawable.notification_small_icon_em, n.smallIcon.resId)
        assertEquals(USDKActivity::class.java.name, opens(n).component!!.className)
        // In the background no confirm dialog is shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun tshPushInForegroundShowsConfirmDialogAndToast() {
        start()
        // With the activity started, the same notice gives a dialog and a toast instead of a
        // notification.
        push("m_crm" to "1", "msg" to "new reply")
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("收到 TSH 消息", shadowOf(dialog).title)
        assertEquals("new reply", shadowOf(dialog).message)
        assertEquals("收到 TSH 消息", ShadowToast.getTextOfLatestToast())
        assertEquals(0, notifications.size())
        // The negative button only dismisses: afterwards the latest dialog is still this alert, so
        // nothing else was opened.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(dialog.isShowing)
        assertSame(dialog, ShadowDialog.getLatestDialog())

        push("m_crm" to "1", "msg" to "again")
        // The positive button on the second notice's dialog opens the TSH panel as a
        // HybridDialogController.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(ShadowDialog.getLatestDialog() is HybridDialogController)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun newTokenGoesToAppsFlyerUninstallToken() {
        // A new FCM token is stored as the AppsFlyer uninstall token in its preferences.
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onNewToken("fcm-token")
        val prefs = app.getSharedPreferences("appsflyer-data", 0)
        assertEquals("fcm-token", prefs.getString("afUninstallToken", null))
    }

    @Test
    fun toastReusedBrowserFailureSwallowed() {
        val main = start().get()
        IGGNativeUtils.showToast("a")
        IGGNativeUtils.showToast("b")
        // The second toast reuses the first Toast object and only changes its text.
        assertSame(shadowOf(app).shownToasts[0], ShadowToast.getLatestToast())
        assertEquals("b", ShadowToast.getTextOfLatestToast())
        IGGNativeUtils.openBrowser("https://example.com/")
        val view = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://example.com/", view.dataString)
        // From here on, starting an intent that no activity can resolve fails, and openBrowser
        // must absorb that failure and start nothing.
        shadowOf(app).checkActivities(true)
        IGGNativeUtils.openBrowser("https://example.com/")
        assertNull(shadowOf(main).nextStartedActivity)
    }

    private val account = Account("player@example.com", "com.google")
    private val answers = mutableListOf<Pair<Boolean, String?>>()

    /**
     * Builds the proxy activity from the intent the app last started, as the system would.
     */
    private fun proxy() = Robolectric.buildActivity(
        GetGoogleAccountTokenProxyActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()

    private fun addAccount() {
        val manager = AccountManager.get(app)
        shadowOf(manager).addAccount(account)
        // Gives the account a token of the type the proxy asks for, so a successful fetch returns
        // google-token.
        manager.setAuthToken(account, GetGoogleAccountTokenProxyActivity.AUTH_TOKEN_TYPE, "google-token")
    }

    @Test
    fun fetchGoogleTokenOfChosenAccount() {
        start()
        addAccount()
        IGGNativeUtils.fetchGoogleToken { ok, token -> answers += ok to token }
        val proxy = proxy()
        val chooser = shadowOf(proxy).nextStartedActivityForResult
        // Answers the account chooser with the test account, as if the user had picked it.
        shadowOf(proxy).receiveResult(chooser.intent, Activity.RESULT_OK, Intent()
            .putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name)
            .putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type))
        idle()
        assertEquals(listOf(true to "google-token"), answers)
        assertTrue(proxy.isFinishing)
    }

    @Test
    fun fetchGoogleTokenLegacyTakesFirstAccountOrFails() {
        start()
        IGGNativeUtils.fetchGoogleTokenLegacy { ok, token -> answers += ok to token }
        // With no account on the device, the proxy finishes at once and the callback gets false
        // and null.
        assertTrue(proxy().isFinishing)
        addAccount()
        IGGNativeUtils.fetchGoogleTokenLegacy { ok, token -> answers += ok to token }
        proxy()
        idle()
        // Once an account exists, the legacy fetch returns its token without any chooser being
        // answered.
        assertEquals(listOf(false to null, true to "google-token"), answers)
    }
}
