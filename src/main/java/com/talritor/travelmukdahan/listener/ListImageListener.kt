/*
 * Callback for taps on an image URL, with the related dialog view.
 */
package com.talritor.travelmukdahan.listener

import android.view.View

interface ListImageListener {
    fun onClickListImage(imageUrl: String, dialog: View)
}
