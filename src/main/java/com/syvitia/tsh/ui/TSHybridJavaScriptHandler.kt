/*
 * Bridges the TSH web page to native features. The page's @JavascriptInterface calls go to
 * TSHybridWebViewListener, the photo selector or the preview. This object also acts as the
 * repayment and product-query listener and starts photo uploads through UploadFileService. Every
 * result becomes JSON and goes out through callPage. pendingItemId links uploadImage to the
 * selector's answer, and the upload list lives in SessionHolder. The host must pass on
 * onActivityResult and onRequestPermissionsResult, or the photo flow does not finish.
 */
package com.syvitia.tsh.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.syvitia.sdk.error.IGGException
import com.syvitia.sdk.payment.bean.IGGProduct
import com.syvitia.sdk.payment.bean.IGGRepaymentItem
import com.syvitia.sdk.payment.listener.IIGGRepaymentListener
import com.syvitia.sdk.payment.listener.IQueryRepaymentProductsListener
import com.syvitia.tsh.session.SessionHolder
import com.syvitia.tsh.upload.UploadFileService
import com.syvitia.tsh.util.CookieUtils
import com.ts.photoselector.model.PhotoModel
import org.json.JSONArray
import org.json.JSONObject

/**
 * The page's object "TSHybrid". Page calls arrive on WebView's bridge thread and are handed on on
 * the UI thread; every answer reaches the page as one `javascript:fn(json)` call on the UI thread:
 * onProductsQueried, onRepaymentResult, onUploadProgress, onUploadSuccess, onUploadFailure, goBack.
 */
class TSHybridJavaScriptHandler(
    private val activity: Activity,
    private val webView: WebView,
    private val listener: TSHybridWebViewListener
) : JsBridgeHandler, IIGGRepaymentListener, IQueryRepaymentProductsListener {

    // The item the next chosen photos are uploaded for.
    private var pendingItemId: String? = null

    override fun handler() {
    }

    override fun methodName(): String {
        return "TSHybrid"
    }

    @JavascriptInterface
    override fun stub() {
    }

    @JavascriptInterface
    fun setTitle(title: String?) {
        activity.runOnUiThread { listener.setTitle(title) }
    }

    @JavascriptInterface
    fun setHeaderBackgroundColor(color: String?) {
        activity.runOnUiThread { listener.setHeaderBackgroundColor(color) }
    }

    @JavascriptInterface
    fun queryProducts() {
        activity.runOnUiThread { listener.queryProducts(webView) }
    }

    @JavascriptInterface
    fun repay(productId: String, num: String) {
        // productId and num go on to the listener as the page's raw strings, without any check.
        activity.runOnUiThread { listener.repay(productId, num, webView) }
    }

    /**
     * Asks for READ_EXTERNAL_STORAGE where it is not granted (the selector opens once it is), else
     * opens the photo selector; the chosen photos are uploaded for itemId.
     */
    @JavascriptInterface
    fun uploadImage(itemId: String) {
        activity.runOnUiThread {
            // Kept for onActivityResult; a second uploadImage before the selector answers replaces
            // it, so all the chosen photos go to the latest item.
            pendingItemId = itemId
            // Runtime permissions exist from API 23 (M); below that, the permission is granted at
            // install, and the selector opens at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            ) {
                // The answer comes back through onRequestPermissionsResult with
                // PERMISSION_REQUEST_CODE.
                activity.requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), PERMISSION_REQUEST_CODE)
            } else {
                PhotoSelectorLauncher.openPhotoSelector(activity, Bundle())
            }
        }
    }

    /**
     * @param paths JSON array of the image paths to show.
     */
    @JavascriptInterface
    fun previewImages(paths: String) {
        // Parsed on the bridge thread; only the launch is posted to the UI thread.
        try {
            val array = JSONArray(paths)
            val list = ArrayList<String>()
            for (i in 0 until array.length()) {
                list.add(array.getString(i))
            }
            activity.runOnUiThread { PhotoPreviewLauncher.openPhotoPreview(activity, list) }
        } catch (e: Exception) {
            // Malformed JSON is only logged, and the page gets no reply.
            Log.e(TAG, "bad preview paths: $paths", e)
        }
    }

    override fun onQueried(ex: IGGException?, containsPendingOrders: Boolean, products: MutableList<IGGProduct>?) {
        val array = JSONArray()
        // Null products send an empty array; a product field that is null is left out, since
        // JSONObject.put with a null value removes the key.
        products?.forEach {
            array.put(JSONObject()
                .put("id", it.id)
                .put("title", it.title)
                .put("description", it.description)
                .put("price", it.price)
                .put("currency", it.currency))
        }
        // E.g. a clean answer with no products reaches the page as
        // onProductsQueried({"errorCode":"","containsPendingOrders":false,"products":[]}).
        callPage("onProductsQueried", JSONObject()
            .put("errorCode", errorCode(ex))
            .put("containsPendingOrders", containsPendingOrders)
            .put("products", array))
    }

    override fun onTransactionPurchaseFinished(ex: IGGException?, item: IGGRepaymentItem?) {
        repaymentResult("onTransactionPurchaseFinished", ex, item)
    }

    override fun onGatewayFailed(ex: IGGException?, item: IGGRepaymentItem?) {
        repaymentResult("onGatewayFailed", ex, item)
    }

    override fun onRepaymentFailed(ex: IGGException?, item: IGGRepaymentItem?) {
        repaymentResult("onRepaymentFailed", ex, item)
    }

    override fun onTransactionPurchasePurchased(ex: IGGException?, item: IGGRepaymentItem?) {
        repaymentResult("onTransactionPurchasePurchased", ex, item)
    }

    override fun onTransactionPurchasePurchasing(ex: IGGException?, item: IGGRepaymentItem?) {
        repaymentResult("onTransactionPurchasePurchasing", ex, item)
    }

    override fun onTransactionPurchaseFailed(ex: IGGException?, item: IGGRepaymentItem?) {
        repaymentResult("onTransactionPurchaseFailed", ex, item)
    }

    /**
     * The back button on a cs-ticket page: the page goes back itself.
     */
    fun goBack() {
        // Calls the page's own goBack() function rather than WebView history, so the page decides
        // where back leads.
        activity.runOnUiThread { webView.loadUrl("javascript:goBack()") }
    }

    /**
     * Cancels the uploads in flight and drops them.
     */
    fun clearChatList() {
        val uploads = SessionHolder.getChatList()
        // Walks a copy, so the loop does not iterate the shared list while done() may be removing
        // from it.
        for (upload in ArrayList(uploads)) {
            upload.cancel()
        }
        // The removal that done() posts later for a dropped upload then finds nothing and has no
        // effect.
        uploads.clear()
    }

    /**
     * The photo selector's answer: each chosen photo is uploaded on its own, as part "img0".
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Answers with other request codes, a cancelled selector or a missing intent are ignored.
        if (requestCode != PhotoSelectorLauncher.requestCode || resultCode != Activity.RESULT_OK || data == null) {
            return
        }
        // pendingItemId is not cleared, so a later selector answer without a new uploadImage
        // reuses the same item.
        val itemId = pendingItemId ?: return
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val photos = data.getSerializableExtra("photos") as? List<PhotoModel> ?: return
        // getCookie's result is passed as the session, or an empty string when it returns null.
        val session = CookieUtils.getCookie(activity.applicationContext, CookieUtils.getCookieDomain()) ?: ""
        val userAgent = webView.settings.userAgentString
        for (photo in photos) {
            // Photos without an original path are skipped; each of the others starts its own
            // upload.
            val path = photo.originalPath ?: continue
            upload(itemId, path, session, userAgent)
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return
        }
        // An empty grantResults, as on a cancelled request, counts as denied: only a log line
        // follows, and the page is not told.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            PhotoSelectorLauncher.openPhotoSelector(activity, Bundle())
        } else {
            Log.w(TAG, "read external storage denied")
        }
    }

    private fun upload(itemId: String, path: String, session: String, userAgent: String) {
        val service = UploadFileService()
        // Registered before the upload starts, so clearChatList can cancel it at any point.
        SessionHolder.getChatList().add(service)
        service.upload(itemId, session, mapOf("img0" to path), 0, userAgent, object : UploadFileService.UploadListener {
            override fun onSuccess(response: String) {
                done(service, "onUploadSuccess", uploadJson(itemId, path).put("response", response))
            }

            override fun onFailure(e: Exception) {
                done(service, "onUploadFailure", uploadJson(itemId, path).put("error", e.toString()))
            }

            override fun onProgress(progress: Float) {
                // callPage posts to the UI thread whatever thread this runs on; e.g. the page
                // receives {"itemId":"7","path":"/a.jpg","progress":0.5}.
                callPage("onUploadProgress", uploadJson(itemId, path).put("progress", progress.toDouble()))
            }
        })
    }

    private fun done(service: UploadFileService, fn: String, json: JSONObject) {
        // The list change is posted to the UI thread ahead of callPage's own post, so the entry is
        // gone by the time the page hears the result.
        activity.runOnUiThread { SessionHolder.getChatList().remove(service) }
        callPage(fn, json)
    }

    private fun uploadJson(itemId: String, path: String): JSONObject {
        return JSONObject().put("itemId", itemId).put("path", path)
    }

    /**
     * All six store callbacks share one page function; e.g. onGatewayFailed for item p1 with code
     * E sends onRepaymentResult({"result":"onGatewayFailed","errorCode":"E","itemId":"p1"}).
     */
    private fun repaymentResult(result: String, ex: IGGException?, item: IGGRepaymentItem?) {
        callPage("onRepaymentResult", JSONObject()
            .put("result", result)
            .put("errorCode", errorCode(ex))
            .put("itemId", item?.id ?: ""))
    }

    // "" when nothing went wrong.
    private fun errorCode(ex: IGGException?): String {
        // A null exception, one whose isOccurred is false, or a null code all give "".
        return if (ex != null && ex.isOccurred) ex.baseErrorCode ?: "" else ""
    }

    // A javascript: URL is percent-decoded before it runs, so a '%' in the data is sent as "%25".
    private fun callPage(fn: String, json: JSONObject) {
        // E.g. {"p":"50%"} becomes javascript:fn({"p":"50%25"}), which WebView decodes back to
        // 50%.
        val js = "javascript:$fn(${json.toString().replace("%", "%25")})"
        activity.runOnUiThread { webView.loadUrl(js) }
    }

    companion object {
        private const val TAG = "TSHybridJSHandler"
        const val PERMISSION_REQUEST_CODE = 10002
    }
}
