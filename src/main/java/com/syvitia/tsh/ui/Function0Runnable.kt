package com.syvitia.tsh.ui

import kotlin.jvm.functions.Function0

/*
 * Adapts a single function value [Function0] to the abstract method type of [Runnable].
 */
internal class Function0Runnable(private val function: Function0<*>) : Runnable {
    /**
     * The function's return value is discarded; its exceptions propagate to run's caller.
     */
    override fun run() {
        function.invoke()
    }
}
