/*
 * Record of one place: text details, coordinates in a map keyed by string, and image strings.
 */
package com.talritor.travelmukdahan.model

import java.util.ArrayList

/**
 * Images is a mutable ArrayList, so its contents can change despite the val.
 */
data class LocationModel(
    val id: Int,
    val group: String,
    val name: String,
    val detail: String,
    val feature: String,
    val history: String,
    val open: String,
    val address: String,
    val location: Map<String, Double>,
    val images: ArrayList<String>,
    )
