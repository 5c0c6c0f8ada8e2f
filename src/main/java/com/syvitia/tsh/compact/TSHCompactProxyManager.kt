/*
 * Process-wide holder for the game's TSHCompactProxy: the game sets it, readers get null until
 * then, and passing null clears it again.
 */
package com.syvitia.tsh.compact

/**
 * Holds the proxy the game handed in.
 */
class TSHCompactProxyManager private constructor() {
    var tshCompactProxy: TSHCompactProxy? = null
        private set

    fun setTSHCompactProxy(compactProxy: TSHCompactProxy?) {
        tshCompactProxy = compactProxy
    }

    companion object {
        private val instance = TSHCompactProxyManager()

        fun sharedInstance(): TSHCompactProxyManager = instance
    }
}
