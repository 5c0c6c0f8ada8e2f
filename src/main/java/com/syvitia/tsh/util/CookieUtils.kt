package com.syvitia.tsh.util

import android.content.Context
import android.net.Uri

/**
 * Keeps the TSH pages' cookies (the session that uploads send), one entry per domain.
 */
object CookieUtils {
    private const val PREFERENCES_NAME = "tsh_cookies"

    // the domain of ApiConfig's host
    fun getCookieDomain(): String = Uri.parse(ApiConfig.host).host ?: ApiConfig.host

    fun setCookie(context: Context, domain: String, cookie: String) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
            .edit().putString(domain, cookie).apply()
    }

    fun getCookie(context: Context, domain: String): String? =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(domain, null)
}
