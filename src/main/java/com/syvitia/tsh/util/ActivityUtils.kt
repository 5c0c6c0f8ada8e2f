package com.syvitia.tsh.util

import android.app.Activity
import android.app.Dialog
import android.view.ViewGroup
import java.lang.ref.WeakReference

object ActivityUtils {
    // the open panel activity; weak, so a finished one can be collected
    private var boundActivity: WeakReference<Activity>? = null

    fun bindActivity(activity: Activity) {
        boundActivity = WeakReference(activity)
    }

    fun getBoundActivity(): Activity? = boundActivity?.get()

    /**
     * The dialog's window matches the screen.
     */
    fun setFullScreen(dialog: Dialog) {
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
