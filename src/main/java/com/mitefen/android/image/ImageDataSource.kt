/*
 * Callback fired once an upload has been handed off, before any result is known.
 */
package com.mitefen.android.image

interface ImageDataSource {

    interface UploadCallback {
        fun onUploadStart()
    }
}
