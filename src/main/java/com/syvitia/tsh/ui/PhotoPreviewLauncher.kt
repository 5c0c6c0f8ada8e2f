/*
 * Opens the photo preview screen for a list of file paths. Each path becomes a PhotoModel with
 * only originalPath set, and the list goes into the intent's bundle under the key "photos" as a
 * Serializable extra.
 */
package com.syvitia.tsh.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.ts.photoselector.model.PhotoModel
import com.ts.photoselector.ui.PhotoPreviewActivity

/**
 * Helper to launch PhotoPreviewActivity
 */
class PhotoPreviewLauncher {
    companion object {
        @Suppress("Unused")
        fun openPhotoPreview(activity: Activity, paths: ArrayList<String>) {
            val bundle = Bundle()
            val photos = ArrayList<PhotoModel>()
            // An empty paths list still starts the preview, with an empty photos list.
            for (path in paths) {
                val photo = PhotoModel()
                photo.originalPath = path
                photos.add(photo)
            }
            bundle.putSerializable("photos", photos)
            val intent = Intent()
            // Uses an explicit class target, so the intent goes straight to PhotoPreviewActivity
            // and no result is requested.
            intent.setClass(activity, PhotoPreviewActivity::class.java)
            intent.putExtras(bundle)
            activity.startActivity(intent)
        }
    }
}
