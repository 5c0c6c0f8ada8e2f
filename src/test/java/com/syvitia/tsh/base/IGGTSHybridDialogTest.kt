/*
 * Defines TestProxy, TestRepayment and the PAGE URL, which the other test files also use, then
 * drives IGGTSHybridDialog, the dialog-hosted panel, under Robolectric. Each test opens the panel
 * on a built Activity, finds the newest dialog through ShadowDialog and reads its WebView shadow.
 * A fresh TestProxy is installed for each test instance. tearDown closes and destroys the shared
 * instance, and versionRepaymentAndDestroy shows that destroying it replaces it. The tests cover
 * loading gated on the token, the panel kinds, show, hide and close, back handling, load errors,
 * cookies, activity results, notices and the repayment lifecycle.
 */
package com.syvitia.tsh.base

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.webkit.*
import com.syvitia.sdk.account.ssotoken.IGGSSOTokenCompatProxy.IGGGetWebSSOTokenListener
import com.syvitia.sdk.error.IGGException
import com.syvitia.sdk.payment.*
import com.syvitia.sdk.payment.bean.*
import com.syvitia.sdk.payment.listener.*
import com.syvitia.tsh.R
import com.syvitia.tsh.TSHUnreadMessageCountCallback
import com.syvitia.tsh.bean.IGGTSHybridAppearance
import com.syvitia.tsh.compact.TSHCompactProxy
import com.syvitia.tsh.compact.TSHCompactProxyManager
import com.syvitia.tsh.session.SessionHolder
import com.syvitia.tsh.upload.UploadFileService
import com.syvitia.tsh.util.CookieUtils
import com.ts.photoselector.ui.PhotoSelectorActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.lang.reflect.Proxy

// The game's sign-in as a test hands it in: answers at once unless held, or with an error.
class TestProxy(var hold: Boolean = false, var error: String? = null) : TSHCompactProxy {
    /**
     * Shows up in PAGE as game_id=1051.
     */
    override val gameId = "1051"
    override val iggid = "9001"
    /**
     * Counts token requests, so a reload that asks again is visible as a second ask.
     */
    var asks = 0
    /**
     * Kept so that a held request can be completed later by answer().
     */
    var pending: IGGGetWebSSOTokenListener? = null
    override fun getSSOTokenForWeb(listener: IGGGetWebSSOTokenListener) {
        asks++
        pending = listener
        // With hold false, the listener is called before getSSOTokenForWeb returns.
        if (!hold) answer()
    }
    /**
     * Answers with token "t k+n=1", which PAGE carries form-encoded as t+k%2Bn%3D1. With error
     * set, the listener gets that error together with the same token. Throws if no request is
     * pending.
     */
    fun answer() = pending!!.onComplete(error?.let { IGGException.exception(it) } ?: IGGException.noneException(), "t k+n=1")
}

// The game's repayment as a test registers it: product p1 at 0.99 with orders pending; every repay
// is answered onGatewayFailed with error E1.
class TestRepayment : IIGGRepayment {
    /**
     * Set by initialize; calling repay before initialize throws
     * UninitializedPropertyAccessException.
     */
    lateinit var results: IIGGRepaymentListener
    override fun destroy() {}
    override fun setRepaymentCompatProxy(proxy: IGGRepaymentCompatProxy) {}
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
    override fun initialize(activity: Activity, listener: IIGGRepaymentListener) { results = listener }
    /**
     * The answer is synchronous, so the page receives onRepaymentResult before repay returns.
     */
    override fun repay(item: IGGRepaymentItem) = results.onGatewayFailed(IGGException.exception("E1"), item)
    override fun queryProducts(listener: IQueryRepaymentProductsListener) = listener.onQueried(
        IGGException.noneException(), true, listOf(IGGProduct().apply { id = "p1"; price = "0.99" }))
}

/**
 * The tickets page for TestProxy's game id and token with lang en; the other pages in these tests
 * are derived from it by string replacement.
 */
const val PAGE = "https://tsh.service.example/cs-ticket/tickets?game_id=1051&token=t+k%2Bn%3D1&lang=en"

@RunWith(RobolectricTestRunner::class)
class IGGTSHybridDialogTest {
    private val game: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val tsh = IGGTSHybridDialog.sharedInstance()
    /**
     * JUnit 4 builds one test-class instance per test method, so each test starts with a fresh
     * proxy and asks at 0.
     */
    private val proxy = TestProxy().also { tsh.setTSHCompactProxy(it) }
    /**
     * Filled by the anonymous repayment and the count callbacks, so tests can check the order of
     * calls.
     */
    private val calls = mutableListOf<String>()

    /**
     * The latest dialog Robolectric saw, which is the panel once it has been shown.
     */
    private fun panel() = ShadowDialog.getLatestDialog()
    private fun view(id: Int) = panel().findViewById<View>(id)!!
    private fun web() = shadowOf(view(R.id.wv_tsh) as WebView)
    /**
     * Relies on showPanel creating the dialog before it returns.
     */
    private fun open(): WebView { tsh.showPanel(game); return view(R.id.wv_tsh) as WebView }

    /**
     * Runs after each test so the shared panel and instance do not leak into the next one.
     */
    @After fun tearDown() { tsh.closePanel(); tsh.destroy() }

    @Test fun showPanelLoadsTicketsAfterTheToken() {
        // While the token is held, the loading view stays up and nothing is loaded until answer()
        // is called.
        proxy.hold = true
        tsh.setAppearance(IGGTSHybridAppearance().apply {
            backBtnIcon = R.drawable.tsh_icon_back_to_game; exitBtnIcon = R.drawable.tsh_icon_back
            headerBackgroundColor = "#112233"
        })
        val webView = open()
        assertEquals(View.VISIBLE, view(R.id.rl_loading).visibility)
        assertNull(web().lastLoadedUrl)
        proxy.answer()
        assertEquals(View.GONE, view(R.id.rl_loading).visibility)
        assertEquals(PAGE, web().lastLoadedUrl)
        assertEquals(mapOf("X-IGG-TICKET-HYBRID" to "1"), web().lastAdditionalHttpHeaders)
        // The dialog's user-agent comment uses the short version name.
        assertEquals(WebSettings.getDefaultUserAgent(game) + " (TSH/1.3.0)", webView.settings.userAgentString)
        assertEquals(0xff112233.toInt(), (view(R.id.rl_header).background as ColorDrawable).color)
        // The back icon comes from the appearance's backBtnIcon.
        assertEquals(R.drawable.tsh_icon_back_to_game,
            shadowOf((view(R.id.iv_back_content) as android.widget.ImageView).drawable).createdFromResId)
    }

    @Test fun servicesPanelOpensTheList() {
        // An intent that getServicesPanel did not produce opens no dialog.
        tsh.showServicesPanel(game, Intent())
        assertNull(ShadowDialog.getLatestDialog())
        tsh.showServicesPanel(game, tsh.getServicesPanel(game))
        assertEquals(PAGE.replace("tickets", "list"), web().lastLoadedUrl)
    }

    @Test fun repaymentPanelOpensRepayment() {
        tsh.showRepaymentPanel(game)
        assertEquals(PAGE.replace("cs-ticket/tickets", "repayment"), web().lastLoadedUrl)
    }

    @Test fun hideShowCloseAndCloseButton() {
        open()
        // hide and show only toggle the dialog, while closePanel dismisses it.
        tsh.hide(game); assertFalse(panel().isShowing)
        tsh.show(game); assertTrue(panel().isShowing)
        tsh.closePanel(); assertFalse(panel().isShowing)
        // With the panel closed, a notice loads nothing, so the last URL is still PAGE.
        tsh.didReceiveRemoteNotifications(mapOf("m_crm" to "1"))
        assertEquals(PAGE, web().lastLoadedUrl)
        open()
        // An upload is put in the session list so the test can see the close button clear it.
        SessionHolder.getChatList().add(UploadFileService())
        view(R.id.iv_close).performClick()
        assertFalse(panel().isShowing)
        assertTrue(SessionHolder.getChatList().isEmpty())
    }

    @Test fun backOnCsTicketPageGoesToThePage() {
        val webView = open()
        // On a cs-ticket page that can go back, the back icon shows and calls the page's goBack()
        // script instead of using WebView history.
        web().setCanGoBack(true)
        web().webViewClient.onPageFinished(webView, PAGE)
        assertEquals(View.VISIBLE, view(R.id.iv_back_content).visibility)
        view(R.id.iv_back_content).performClick()
        assertEquals("javascript:goBack()", web().lastLoadedUrl)
        // On a page outside cs-ticket, back uses WebView history while it can and closes the panel
        // once it cannot.
        web().webViewClient.onPageFinished(webView, "https://tsh.service.example/repayment")
        panel().onBackPressed()
        assertEquals(1, web().goBackInvocations)
        web().setCanGoBack(false)
        panel().onBackPressed()
        assertFalse(panel().isShowing)
    }

    /**
     * Reports a load error for PAGE. The reflective request answers getUrl with PAGE and every
     * other call, including isForMainFrame, with main.
     */
    private fun fail(webView: WebView, main: Boolean) = shadowOf(webView).webViewClient.onReceivedError(webView,
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, m, _ ->
            if (m.name == "getUrl") Uri.parse(PAGE) else main } as WebResourceRequest,
        object : WebResourceError() { override fun getErrorCode() = -2; override fun getDescription() = "down" })

    @Test fun mainFrameErrorShowsErrorAndRetryReloads() {
        val webView = open()
        // An error that is not for the main frame leaves the page and the error view alone.
        fail(webView, false)
        assertEquals(View.GONE, view(R.id.rl_load_error).visibility)
        // A main-frame error blanks the WebView with about:blank and shows the error view.
        fail(webView, true)
        assertEquals("about:blank", web().lastLoadedUrl)
        assertEquals(View.VISIBLE, view(R.id.rl_load_error).visibility)
        // Retry asks for a token again, hence two asks, then reloads PAGE and hides the error
        // view.
        view(R.id.bt_reload).performClick()
        assertEquals(2, proxy.asks)
        assertEquals(PAGE, web().lastLoadedUrl)
        assertEquals(View.VISIBLE, webView.visibility)
        assertEquals(View.GONE, view(R.id.rl_load_error).visibility)
    }

    @Test fun noProxyKeepsLoadingAndTokenErrorStillLoads() {
        // With no proxy, no token ever arrives, so the loading view stays and nothing loads.
        TSHCompactProxyManager.sharedInstance().setTSHCompactProxy(null)
        open()
        assertEquals(View.VISIBLE, view(R.id.rl_loading).visibility)
        assertNull(web().lastLoadedUrl)
        tsh.closePanel()
        // A token answer that carries an error still loads the page with the token given alongside
        // it.
        tsh.setTSHCompactProxy(TestProxy(error = "E1"))
        open()
        assertEquals(PAGE, web().lastLoadedUrl)
    }

    @Test fun finishedPageCookiesAreSaved() {
        val webView = open()
        // Cookies set for PAGE are copied into CookieUtils' store under its cookie domain once the
        // page finishes.
        CookieManager.getInstance().setCookie(PAGE, "sid=abc")
        web().webViewClient.onPageFinished(webView, PAGE)
        assertEquals("sid=abc", CookieUtils.getCookie(RuntimeEnvironment.getApplication(), CookieUtils.getCookieDomain()))
    }

    @Test fun gameActivityResultsReachThePanel() {
        tsh.registerRepayment(rep())
        open()
        // Activity results from the game reach the registered repayment, seen in calls as "result
        // 7".
        tsh.onActivityResult(7, Activity.RESULT_OK, null)
        assertTrue("result 7" in calls)
        // Request code 10002 with the read permission granted (0 is PERMISSION_GRANTED) starts the
        // photo selector for a result with request code 10001.
        tsh.onRequestPermissionsResult(10002, arrayOf("android.permission.READ_EXTERNAL_STORAGE"), intArrayOf(0))
        val started = shadowOf(game).nextStartedActivityForResult
        assertEquals(PhotoSelectorActivity::class.java.name, started.intent.component!!.className)
        assertEquals(10001, started.requestCode)
    }

    @Test fun tshNoticeCountsAndTellsOpenPage() {
        val counts = mutableListOf<Int>()
        tsh.setUnreadMessageCountCallback(object : TSHUnreadMessageCountCallback {
            override fun onUnreadMessageCountChanged(count: Int) { counts += count }
        })
        open()
        // The map, JSONObject and no-argument forms each return true when the payload counts as a
        // notice, and each raises the unread count by one.
        assertTrue(tsh.didReceiveRemoteNotifications(mapOf("m_crm" to "1", "msg" to "hi")))
        assertEquals("javascript:confirmNewReply()", web().lastLoadedUrl)
        assertTrue(tsh.didReceiveRemoteNotifications(JSONObject("{\"m_crm\":1}")))
        assertTrue(tsh.didReceiveRemoteNotifications())
        // The first count is not fixed, so only the steps of one are checked.
        assertEquals(listOf(counts[0], counts[0] + 1, counts[0] + 2), counts)
    }

    @Test fun otherPayloadsAreNotTsh() {
        tsh.setUnreadMessageCountCallback(object : TSHUnreadMessageCountCallback {
            override fun onUnreadMessageCountChanged(count: Int) { calls += "count" }
        })
        open()
        // Payloads without m_crm, and a null map, return false, fire no count callback and leave
        // the page untouched.
        assertFalse(tsh.didReceiveRemoteNotifications(mapOf("msg" to "hi")))
        assertFalse(tsh.didReceiveRemoteNotifications(JSONObject("{\"msg\":1}")))
        assertFalse(tsh.didReceiveRemoteNotifications(null as Map<String, String>?))
        assertTrue(calls.isEmpty())
        assertEquals(PAGE, web().lastLoadedUrl)
    }

    @Test fun versionRepaymentAndDestroy() {
        // getVersionName is the short name; userAgentCommentVersionName adds the build number.
        assertEquals("1.3.0", tsh.getVersionName())
        assertEquals("1.3.0.26", tsh.version.userAgentCommentVersionName)
        tsh.registerRepayment(rep())
        // A second destroy does not destroy the repayment again. The next sharedInstance is a new
        // object with no repayment.
        tsh.destroy()
        tsh.destroy()
        assertEquals(listOf("destroy"), calls)
        assertNotSame(tsh, IGGTSHybridDialog.sharedInstance())
        assertNull(IGGTSHybridDialog.sharedInstance().repayment)
    }

    /**
     * Records destroy and activity results into calls; the other members do nothing.
     */
    private fun rep() = object : IIGGRepayment {
        override fun destroy() { calls += "destroy" }
        override fun setRepaymentCompatProxy(p: IGGRepaymentCompatProxy?) {}
        override fun initialize(a: Activity?, l: IIGGRepaymentListener?) {}
        override fun onActivityResult(r: Int, c: Int, d: Intent?) { calls += "result $r" }
        override fun repay(i: IGGRepaymentItem?) {}
        override fun queryProducts(l: IQueryRepaymentProductsListener?) {}
    }
}
