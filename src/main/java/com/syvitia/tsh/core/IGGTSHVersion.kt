package com.syvitia.tsh.core

/**
 * Version of the TSH SDK.
 */
class IGGTSHVersion(private val name: String, private val code: Int) {

    /**
     * The version name, e.g. "1.3.0"
     */
    fun getGeneralName(): String = name

    /**
     * The name with its build code, e.g. "1.3.0.26", as the WebView's user agent carries it.
     */
    val userAgentCommentVersionName: String
        get() = "$name.$code"
}
