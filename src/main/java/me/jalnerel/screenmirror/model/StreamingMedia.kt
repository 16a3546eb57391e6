package me.jalnerel.screenmirror.model

import android.graphics.drawable.Drawable

/**
 * An app card: its label, its icon and the package it launches.
 */
data class StreamingMedia(var title: String?, var image: Drawable?, var packageName: String?)
