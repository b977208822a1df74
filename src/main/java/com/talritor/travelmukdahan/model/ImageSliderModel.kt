/*
 * Immutable value pairing an image URL with its content text, compared by value.
 */
package com.talritor.travelmukdahan.model

data class ImageSliderModel(
    val imageUrl: String,
    val content: String
)
