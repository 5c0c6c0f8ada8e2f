/*
 * Calls the TSHybrid JavaScript interface of an open dialog panel directly and checks what reaches
 * the header, the page and the game activity. open() installs a proxy that answers token "t" at
 * once, builds an Activity, shows the panel and takes the handler from the WebView shadow. reset
 * closes and destroys the shared panel and clears the tsh.host property. The upload tests point
 * tsh.host at a local socket and step the main looper until the page hears the result.
 */
package com.syvitia.tsh.ui

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.syvitia.sdk.account.ssotoken.IGGSSOTokenCompatProxy.IGGGetWebSSOTokenListener
import com.syvitia.sdk.error.IGGException
import com.syvitia.tsh.R
import com.syvitia.tsh.base.IGGTSHybridDialog
import com.syvitia.tsh.base.TestRepayment
import com.syvitia.tsh.compact.TSHCompactProxy
import com.syvitia.tsh.server.TshServerStandIn
import com.syvitia.tsh.session.SessionHolder
import com.syvitia.tsh.util.CookieUtils
import com.ts.photoselector.model.PhotoModel
import com.ts.photoselector.ui.*
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.*

@RunWith(RobolectricTestRunner::class)
class TSHybridJavaScriptHandlerTest {
    private val tsh = IGGTSHybridDialog.sharedInstance()
    private lateinit var act: Activity
    private lateinit var web: WebView
    private lateinit var page: TSHybridJavaScriptHandler

    // Must run before view(), url() or page is used, because it sets the lateinit fields.
    private fun open() {
        tsh.setTSHCompactProxy(object : TSHCompactProxy {
            override val gameId = "9"
            override val iggid = "7"
            override fun getSSOTokenForWeb(listener: IGGGetWebSSOTokenListener) =
                listener.onComplete(IGGException.noneException(), "t")
        })
        act = Robolectric.buildActivity(Activity::class.java).setup().get()
        tsh.showPanel(act)
        web = view(R.id.wv_tsh)
        page = shadowOf(web).getJavascriptInterface("TSHybrid") as TSHybridJavaScriptHandler
    }

    private fun <T : View> view(id: Int) = ShadowDialog.getLatestDialog().findViewById<T>(id)!!
    private fun url() = shadowOf(web).lastLoadedUrl
    // Feeds a photo-selector result under request code 10001, the code the selector was started
    // with, carrying one PhotoModel in the photos extra.
    private fun photo(path: String) = tsh.onActivityResult(10001, Activity.RESULT_OK,
        Intent().putExtra("photos", arrayListOf(PhotoModel().apply { originalPath = path })))

    @After
    fun reset() {
        tsh.closePanel()
        tsh.destroy()
        System.clearProperty("tsh.host")
    }

    @Test
    fun titleAndHeaderColour() {
        open()
        page.setTitle("Help")
        page.setHeaderBackgroundColor("#112233")
        // An unparsable colour is ignored, so the header keeps #112233.
        page.setHeaderBackgroundColor("bad")
        assertEquals("Help", view<TextView>(R.id.tv_title).text)
        assertEquals(0xff112233.toInt(), (view<View>(R.id.rl_header).background as ColorDrawable).color)
    }

    @Test
    fun repaymentAnswersReachThePage() {
        open()
        // With no repayment registered, queryProducts and repay send nothing to the page.
        val ticketsPage = url()
        page.queryProducts()
        page.repay("p1", "1")
        assertEquals(ticketsPage, url())
        tsh.closePanel()
        tsh.registerRepayment(TestRepayment())
        open()
        page.queryProducts()
        assertEquals("javascript:onProductsQueried({\"errorCode\":\"\",\"containsPendingOrders\":true," +
            "\"products\":[{\"id\":\"p1\",\"price\":\"0.99\"}]})", url())
        page.repay("p1", "1")
        assertEquals("javascript:onRepaymentResult({\"result\":\"onGatewayFailed\",\"errorCode\":\"E1\",\"itemId\":\"p1\"})", url())
    }

    @Test
    fun chosenPhotoIsUploadedWithTheSession() {
        val server = TshServerStandIn.start(0)
        System.setProperty("tsh.host", "http://127.0.0.1:${server.address.port}")
        // The session cookie is stored before the panel opens, so the upload carries it.
        CookieUtils.setCookie(RuntimeEnvironment.getApplication(), CookieUtils.getCookieDomain(), "sid=s1")
        open()
        page.uploadImage("42")
        // uploadImage first asks for the read permission, and granting it under code 10002 starts
        // the selector.
        assertEquals(READ_EXTERNAL_STORAGE, shadowOf(act).lastRequestedPermission.requestedPermissions[0])
        tsh.onRequestPermissionsResult(10002, arrayOf(READ_EXTERNAL_STORAGE), intArrayOf(0))
        val selector = shadowOf(act).nextStartedActivityForResult
        assertEquals(10001, selector.requestCode)
        assertEquals(PhotoSelectorActivity::class.java.name, selector.intent.component!!.className)
        // Any readable file works here, since the file is sent as it is.
        val file = File.createTempFile("pho", ".txt").apply { writeText("hello") }
        photo(file.path)
        // SessionHolder's chat list holds the upload while it runs.
        assertEquals(1, SessionHolder.getChatList().size)
        val looper = shadowOf(Looper.getMainLooper())
        val got = mutableListOf<String>()
        // Results come through main-looper tasks while the looper can sit idle, so each round runs
        // one task or sleeps 10 ms and records the URL. The 2000 rounds bound the wait.
        while (!url().startsWith("javascript:onUploadSuccess") && got.size < 2000) {
            if (looper.isIdle) Thread.sleep(10) else looper.runOneTask()
            got += url()
        }
        server.stop(0)
        assertTrue(got.any { it.startsWith("javascript:onUploadProgress({\"itemId\":\"42\"") })
        // The callback's argument is JSON whose response field is the server reply as a string, so
        // it is parsed a second time; the reply lists the headers and file parts it received.
        val answer = JSONObject(JSONObject(url().substringAfter('(').dropLast(1)).getString("response"))
        assertEquals("sid=s1", answer.getJSONObject("headers")["Cookie"])
        val part = answer.getJSONArray("files").getJSONObject(0)
        // The photo is sent under field img0 with the file's own name.
        assertEquals(listOf("img0", file.name), listOf(part["field"], part["name"]))
        // A finished upload leaves the session list.
        assertTrue(SessionHolder.getChatList().isEmpty())
    }

    @Test
    fun closingCancelsUploadsInFlight() {
        // Accepts connections but never answers, which keeps the upload in flight.
        val silent = ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))
        System.setProperty("tsh.host", "http://127.0.0.1:${silent.localPort}")
        open()
        page.uploadImage("42")
        photo(File.createTempFile("pho", ".txt").path)
        val upload = silent.accept().apply { soTimeout = 10000 }
        view<View>(R.id.iv_close).performClick()
        // read returns -1 only once the client closes, and the 10 s timeout throws if it never
        // does.
        upload.getInputStream().use { while (it.read() >= 0) Unit } // the upload hangs up
        assertTrue(SessionHolder.getChatList().isEmpty())
        silent.close()
    }

    @Test
    fun previewShowsThePagesImages() {
        open()
        // The page passes a JSON array of paths, and each path becomes the originalPath of a
        // PhotoModel in the preview intent's photos extra.
        page.previewImages("[\"/p/a.jpg\",\"/p/b.jpg\"]")
        val preview = shadowOf(act).nextStartedActivity
        assertEquals(PhotoPreviewActivity::class.java.name, preview.component!!.className)
        @Suppress("UNCHECKED_CAST")
        val photos = preview.getSerializableExtra("photos") as List<PhotoModel>
        assertEquals(listOf("/p/a.jpg", "/p/b.jpg"), photos.map { it.originalPath })
    }
}
