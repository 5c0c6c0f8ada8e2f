/*
 * Detects whether an activity's screen has a display cutout and how tall it is. On API 28 and
 * later it reads the platform cutout insets first, and otherwise falls back to classes loaded by
 * reflection, a system feature flag, a secure setting and a framework dimension resource. All
 * helpers live in a stateless companion object. hasNotch and getNotchHeight combine the smaller
 * checks, and each check turns a missing class, method or resource into false, 0 or -1 instead of
 * throwing.
 */
package com.syvitia.tsh.notch

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.DisplayCutout
import android.view.View
import android.view.WindowInsets
import java.lang.reflect.Method

/**
 * Notch screen helper apis
 */
class NotchHelper  {
    companion object {
        const val TAG: String = ""

        //check if it is notch screen
        fun hasNotch(activity: Activity): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // rootWindowInsets is null until the decor view is attached, so the safe calls
                // fall through to the remaining checks instead of failing.
                val windowInsets: WindowInsets? = activity.window.decorView.rootWindowInsets
                val displayCutout: DisplayCutout? = windowInsets?.displayCutout
                if (displayCutout != null) {
                    val boundingRects: List<Rect>? = displayCutout.boundingRects
                    // A cutout object with no bounding rectangles does not count as a notch;
                    // execution continues to the other checks.
                    if (boundingRects != null && boundingRects.size > 0) {
                        return true
                    }
                }
            }
            // every vendor check is run, none is skipped once one matches
            var ret = false
            // The result is true when any of the six checks reports true, and isNotchStatusOff is
            // counted in negated form.
            ret = hasOppoNotch(activity) or ret or hasHuaweiNotch(activity)
            ret = !isNotchStatusOff(activity) or ret or hasNotchResource(activity)
            return hasVivoNotch(activity) or ret
        }

        //get notch screen size
        fun getNotchHeight(activity: Activity): Int {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val decorView: View? = activity.window.decorView
                if (decorView != null) {
                    val windowInsets: WindowInsets? = decorView.rootWindowInsets
                    if (windowInsets != null) {
                        val displayCutout: DisplayCutout? = windowInsets.displayCutout
                        if (displayCutout != null) {
                            // The top safe inset in pixels is returned even when it is zero, so on
                            // API 28+ with a cutout present the fallbacks below are never reached.
                            return displayCutout.safeInsetTop
                        }
                    }
                }
            }

            // Index 1 of the reflected size array is used as the height; a zero there, including
            // the zero-filled failure result, falls through to the resource lookup.
            if (isNotchStatusOff(activity)) {
                val notchSize = getHuaweiNotchSize(activity)
                if (notchSize[1] != 0) {
                    return notchSize[1]
                }
            }

            val resources = activity.resources
            val resourceId = resources.getIdentifier("notch_height", "dimen", "android")
            // -1 means no height could be found, which keeps it apart from a real zero inset
            // returned above.
            return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else -1
        }

        fun isNotchStatusOff(context: Context): Boolean {
            // Returns true for any value other than exactly 1, including when the setting is
            // absent and the default 0 is read.
            return (Settings.Secure.getInt(context.contentResolver, "display_notch_status", 0) != 1)
        }

        fun hasHuaweiNotch(context: Context): Boolean {
            try {
                val notchSizeUtil = context.classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
                val getNotchSize: Method = notchSizeUtil.getMethod("hasNotchInScreen")
                // The Class object is passed as receiver, which reflection ignores for a static
                // method; every failure ends in false.
                return getNotchSize.invoke(notchSizeUtil) as Boolean
            } catch (e: ClassNotFoundException) {
            } catch (e: NoSuchMethodException) {
            } catch (e: Exception) {
                Log.e(TAG, "hasNotchInScreen Exception")
            } catch (e: Throwable) {
            }
            return false
        }

        private fun hasVivoNotch(context: Context): Boolean {
            try {
                val ftFeature = context.classLoader.loadClass("android.util.FtFeature")
                val declaredMethods: Array<Method>? = ftFeature.declaredMethods
                if (declaredMethods != null) {
                    // Declared methods are matched by case-insensitive name, and only the first
                    // match is invoked, with VIVO_NOTCH as its argument.
                    for (method in declaredMethods) {
                        if (method.name.equals("isFeatureSupport", ignoreCase = true)) {
                            return (method.invoke(ftFeature, VIVO_NOTCH) as Boolean)
                        }
                    }
                }
            } catch (e: ClassNotFoundException) {
            } catch (e: NoSuchMethodException) {
            } catch (e: Exception) {
                Log.e(TAG, "hasNotchInVivo Exception")
            }
            return false
        }

        fun hasNotchResource(context: Context): Boolean {
            val resources = context.resources
            val resourceId = resources.getIdentifier("notch_height", "dimen", "android")

            return resourceId > 0
        }

        fun hasOppoNotch(context: Context): Boolean {
            return context.packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism")
        }


        fun getHuaweiNotchSize(context: Context): IntArray {
            val ret = intArrayOf(0, 0)
            try {
                val notchSizeUtil = context.classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
                val getNotchSize: Method = notchSizeUtil.getMethod("getNotchSize")
                // On any failure the zero-filled ret array is returned, so callers read 0 for both
                // entries.
                return getNotchSize.invoke(notchSizeUtil) as IntArray

            } catch (e: ClassNotFoundException) {

            } catch (e: NoSuchMethodException) {

            } catch (e: Exception) {
                Log.e(TAG, "getNotchSize Exception")
            } catch (e: Throwable) {
            }

            return ret
        }

        fun getStatusBarHeight(context: Context): Int {
            var statusBarHeight: Int = 0
            try {
                // The internal resource class is instantiated only to read its status_bar_height
                // field; that field's value is parsed as a resource id.
                @SuppressLint("PrivateApi") val clz = Class.forName("com.android.internal.R\$dimen")
                @SuppressLint("DiscouragedPrivateApi") val `object` = clz.newInstance()
                val field = clz.getField("status_bar_height")
                val resourceId = Integer.parseInt(field.get(`object`).toString())
                statusBarHeight = context.resources.getDimensionPixelSize(resourceId)
            } catch (e: Exception) {
                // Any failure is logged and leaves the height at 0.
                Log.e(TAG, "", e)
            }

            return statusBarHeight;
        }

        private const val VIVO_NOTCH = 0x00000020
    }
}
