package com.syvitia.tsh.notch

import android.app.Activity
import android.graphics.Rect
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import androidx.fragment.app.Fragment

/**
 * Utility for monitoring the status of keyboard
 */
class KeyboardStatusDetector : ViewTreeObserver.OnPreDrawListener {
    private var keyboardVisible = false
    private var rootView: View? = null
    private var keyboardListener: KeyboardListener? = null
    /**
     * This runs before every draw, but the listener is only notified on a change of state, once
     * per show and once per hide. Returning true lets the draw continue.
     */
    override fun onPreDraw(): Boolean {
        val rect = Rect()
        rootView!!.getWindowVisibleDisplayFrame(rect)
        Log.i(TAG, "RootView Height:" + rootView!!.height)
        Log.i(TAG, "WindowVisibleDisplayFrame bottom:" + rect.bottom)
        Log.i(TAG, "WindowVisibleDisplayFrame top:" + rect.top)
        // The keyboard height is how far the root's bottom on screen lies below the visible
        // frame's bottom, for example 24 + 2000 - 1224 = 800; up to KEYBOARD_HEIGHT_THRESHOLD
        // counts as hidden.
        val location = IntArray(2)
        rootView!!.getLocationOnScreen(location)
        val keyboardHeight = location[1] + rootView!!.height - rect.bottom
        if (keyboardHeight > KEYBOARD_HEIGHT_THRESHOLD) { // keyboard probably just became visible
            if (!keyboardVisible) {
                keyboardVisible = true
                if (keyboardListener != null) keyboardListener!!.onKeyboardStateChanged(true,
                        rootView!!.height,
                        keyboardHeight)
            }
        } else { // keyboard probably just became hidden
            if (keyboardVisible) {
                keyboardVisible = false
                if (keyboardListener != null) keyboardListener!!.onKeyboardStateChanged(false,
                        rootView!!.height,
                        0)
            }
        }
        return true
    }

    /**
     * attach keyboard status detector to fragment
     *
     * @param fragment fragment on which keyboard status detector will be attached
     */
    fun attachToFragment(fragment: Fragment): KeyboardStatusDetector {
        // The fragment's view must already exist, so this must be called after onCreateView.
        // Otherwise it throws.
        rootView = fragment.view!!
        rootView!!.viewTreeObserver.addOnPreDrawListener(this)
        return this
    }

    /**
     * attach keyboard status detector to activity
     *
     * @param activity activity on which keyboard status detector will be attached
     */
    fun attachToActivity(activity: Activity): KeyboardStatusDetector {
        rootView = activity.window.decorView.findViewById(android.R.id.content)
        rootView!!.viewTreeObserver.addOnPreDrawListener(this)
        return this
    }

    /**
     * set keyboard status listener
     *
     * @param keyboardListener callback for the keyboard status change
     */
    fun setListener(keyboardListener: KeyboardListener): KeyboardStatusDetector {
        this.keyboardListener = keyboardListener
        return this
    }

    /**
     * The pre-draw listener stays registered, and rootView stays referenced, until this is called.
     */
    fun destroy() {
        if (rootView != null) {
            if (rootView!!.viewTreeObserver != null) rootView!!.viewTreeObserver.removeOnPreDrawListener(this)
        }
    }

    companion object {
        const val KEYBOARD_HEIGHT_THRESHOLD = 100
        const val TAG = "KeyboardStatusDetector"
    }
}
