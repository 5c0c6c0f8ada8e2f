/*
 * Converts between pixels and dp or sp using the context's display metrics; the four plain
 * functions add 0.5 before truncating, which rounds non-negative values to the nearest integer,
 * while the Float extensions truncate the TypedValue.applyDimension result.
 */
package com.syvitia.tsh.notch

import android.content.Context
import android.util.TypedValue

fun pxToDp(context: Context, px: Float): Int {
    val scale: Float = context.resources.displayMetrics.density
    return (px / scale + 0.5).toInt()
}

fun dpToPx(context: Context, dpValue: Float): Int {
    val scale: Float = context.resources.displayMetrics.density
    return (dpValue * scale + 0.5).toInt()
}

fun pxToSp(context: Context, px: Float): Int {
    val scaledDensity: Float = context.resources.displayMetrics.scaledDensity
    return (px / scaledDensity + 0.5).toInt()
}

fun spToPx(context: Context, spValue: Float): Int {
    val fontScale: Float = context.resources.displayMetrics.scaledDensity
    return (spValue * fontScale + 0.5).toInt()
}

/**
 * At density 2.0, 15.3f gives 30 here, but dpToPx gives 31 because 30.6 + 0.5 = 31.1.
 */
fun Float.dipToPixels(context: Context): Int {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this,
            context.resources.displayMetrics).toInt()
}

fun Float.spToPixels(context: Context): Int {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this,
            context.resources.displayMetrics).toInt()
}
