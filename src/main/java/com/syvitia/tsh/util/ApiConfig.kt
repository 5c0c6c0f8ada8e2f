package com.syvitia.tsh.util

import android.content.Context
import androidx.core.os.ConfigurationCompat
import java.net.URLEncoder

/**
 * Addresses of the TSH server. The host is the system property "tsh.host" when set (a run can
 * point it at this machine, e.g. "http://127.0.0.1:8080"), otherwise the production host.
 */
object ApiConfig {
    private const val DEFAULT_HOST = "https://tsh.service.example"

    val host: String
        get() = System.getProperty("tsh.host", DEFAULT_HOST)

    // the tickets page
    fun getTicketsUrl(context: Context, gameId: String?, webSSOToken: String?): String =
        pageUrl("/cs-ticket/tickets", context, gameId, webSSOToken)

    // the services (ticket list) page
    fun getListUrl(context: Context, gameId: String?, webSSOToken: String?): String =
        pageUrl("/cs-ticket/list", context, gameId, webSSOToken)

    // the repayment page
    fun getRepaymentUrl(context: Context, gameId: String?, webSSOToken: String?): String =
        pageUrl("/repayment", context, gameId, webSSOToken)

    // where the pages' photos are uploaded
    fun getUploadUrl(): String = "$host/api/upload"

    /**
     * A missing game id or token is sent empty.
     */
    private fun pageUrl(path: String, context: Context, gameId: String?, webSSOToken: String?): String {
        val language = ConfigurationCompat.getLocales(context.resources.configuration)[0]?.language ?: ""
        return "$host$path?game_id=${encode(gameId)}&token=${encode(webSSOToken)}&lang=${encode(language)}"
    }

    private fun encode(value: String?): String = URLEncoder.encode(value ?: "", "UTF-8")
}
