/*
 * Callback reporting, by index, which location row's image was tapped.
 */
package com.talritor.travelmukdahan.listener

interface ListLocImageListener {
    fun onClickListImage(indexSelected: Int)
}
