/*
 * Drives IGGTSHybrid's activity-based panel under Robolectric. showPanel, or an intent from a
 * get*Panel method, is fed to a built TSHybridWebViewController, and the WebView shadow shows the
 * loaded URL, headers and settings. The shared instance gets TestProxy when the test class is
 * constructed, so the token comes back at once, and tearDown destroys the instance so nothing
 * carries across tests. Further checks cover page calls through the TSHybrid JavaScript interface,
 * remote notices, and the keyboard margin on one manufacturer.
 */
package com.syvitia.tsh

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import com.syvitia.tsh.base.PAGE
import com.syvitia.tsh.base.TestProxy
import com.syvitia.tsh.base.TestRepayment
import com.syvitia.tsh.bean.IGGTSHybridAppearance
import com.syvitia.tsh.ui.TSHybridJavaScriptHandler
import com.syvitia.tsh.ui.TSHybridWebViewController
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDisplay

@RunWith(RobolectricTestRunner::class)
class IGGTSHybridTest {
    private val game = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * TestProxy answers inside the token request, so the page URL is already loaded when setup()
     * returns.
     */
    private val tsh = IGGTSHybrid.sharedInstance().apply { setTSHCompactProxy(TestProxy()) }

    /**
     * setup() takes the controller through to resumed with the given intent, which is when its
     * page gets loaded.
     */
    private fun panel(i: Intent) = Robolectric.buildActivity(TSHybridWebViewController::class.java, i).setup().get()
    private fun web(a: Activity) = a.findViewById<WebView>(R.id.wv_tsh)!!

    @After fun tearDown() = tsh.destroy()

    @Test fun showPanelLaunchesTicketsAndClosePanelFinishes() {
        tsh.setAppearance(IGGTSHybridAppearance().apply { headerBackgroundColor = "#112233" })
        tsh.showPanel(game)
        // showPanel only starts an activity on the game, so the queued intent is taken from the
        // shadow and launched here by hand.
        val p = panel(shadowOf(game).nextStartedActivity)
        assertEquals(PAGE, shadowOf(web(p)).lastLoadedUrl)
        assertEquals(mapOf("X-IGG-TICKET-HYBRID" to "1"), shadowOf(web(p)).lastAdditionalHttpHeaders)
        assertEquals(WebSettings.getDefaultUserAgent(p) + " (TSH/1.3.0.26)", web(p).settings.userAgentString)
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web(p).settings.mixedContentMode)
        // "#112233" becomes the opaque ARGB colour 0xff112233 on the header.
        assertEquals(0xff112233.toInt(), (p.findViewById<View>(R.id.rl_header)!!.background as ColorDrawable).color)
        tsh.closePanel()
        assertTrue(p.isFinishing)
    }

    @Test fun panelIntentsOpenListAndRepayment() {
        // The services panel swaps "tickets" for "list", and the repayment panel swaps
        // "cs-ticket/tickets" for "repayment"; both keep the query string.
        assertEquals(PAGE.replace("tickets", "list"), shadowOf(web(panel(tsh.getServicesPanel(game)))).lastLoadedUrl)
        assertEquals(PAGE.replace("cs-ticket/tickets", "repayment"),
            shadowOf(web(panel(tsh.getRepaymentPanel(game)))).lastLoadedUrl)
        // a running panel opens the page that a new intent asks for
        val running = Robolectric.buildActivity(TSHybridWebViewController::class.java, tsh.getServicesPanel(game)).setup()
        running.newIntent(tsh.getRepaymentPanel(game))
        assertEquals(PAGE.replace("cs-ticket/tickets", "repayment"), shadowOf(web(running.get())).lastLoadedUrl)
    }

    @Test fun panelPageGetsTitleRepaymentAndNotices() {
        tsh.registerRepayment(TestRepayment())
        tsh.showPanel(game)
        val controller = Robolectric.buildActivity(TSHybridWebViewController::class.java, shadowOf(game).nextStartedActivity).setup()
        val web = shadowOf(web(controller.get()))
        val page = web.getJavascriptInterface("TSHybrid") as TSHybridJavaScriptHandler
        page.setTitle("Help")
        assertEquals("Help", controller.get().findViewById<TextView>(R.id.tv_title)!!.text.toString())
        // A payload with key m_crm counts as a ticket notice, and the open page is told through
        // confirmNewReply().
        tsh.didReceiveRemoteNotifications(mapOf("m_crm" to "1"))
        assertEquals("javascript:confirmNewReply()", web.lastLoadedUrl)
        page.queryProducts()
        assertEquals("javascript:onProductsQueried({\"errorCode\":\"\",\"containsPendingOrders\":true," +
            "\"products\":[{\"id\":\"p1\",\"price\":\"0.99\"}]})", web.lastLoadedUrl)
        page.repay("p1", "1")
        assertEquals("javascript:onRepaymentResult({\"result\":\"onGatewayFailed\",\"errorCode\":\"E1\"," +
            "\"itemId\":\"p1\"})", web.lastLoadedUrl)
        val repaid = web.lastLoadedUrl
        // Once the controller is destroyed, a notice no longer reaches its WebView, so the last
        // URL stays the repayment result.
        controller.destroy()
        tsh.didReceiveRemoteNotifications(mapOf("m_crm" to "1"))
        assertEquals(repaid, web.lastLoadedUrl)
    }

    @Test fun onOnePlusTheRootMakesRoomForTheKeyboard() {
        // On this manufacturer the panel moves its root above the keyboard by giving it a bottom
        // margin.
        ShadowBuild.setManufacturer("OnePlus")
        val p = panel(tsh.getServicesPanel(game))
        shadowOf(web(p)).webViewClient.onPageFinished(web(p), PAGE)
        val content = p.findViewById<View>(android.R.id.content)!!
        val full = content.height
        // Heights go shrunk, full, shrunk, so the keyboard ends up shown and 300 px high, and the
        // margin must follow that last change.
        for (h in listOf(full - 300, full, full - 300)) {
            shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(h)
            content.viewTreeObserver.dispatchOnPreDraw()
        }
        val root = p.findViewById<View>(R.id.rl_root_content_view)!!
        assertEquals(300, (root.layoutParams as FrameLayout.LayoutParams).bottomMargin)
    }
}
