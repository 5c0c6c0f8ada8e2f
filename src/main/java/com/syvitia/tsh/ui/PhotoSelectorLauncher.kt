/*
 * Starts the photo selector screen for a result, passing the caller's bundle through unchanged as
 * intent extras, under a fixed request code.
 */
package com.syvitia.tsh.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.ts.photoselector.ui.PhotoSelectorActivity

/**
 * Helper to launch PhotoSelectorActivity
 */
class PhotoSelectorLauncher {
    companion object {


        @Suppress("Unused")
        fun openPhotoSelector(activity: Activity, bundle: Bundle) {
            val intent = Intent()
            intent.setClass(activity, PhotoSelectorActivity::class.java)
            intent.putExtras(bundle)
            // The caller's onActivityResult should compare against requestCode to recognise this
            // result.
            activity.startActivityForResult(intent, requestCode)
        }

        /**
         * request code.
         *
         * @return 10001
         */
        val requestCode: Int
            get() = 10001
    }
}
