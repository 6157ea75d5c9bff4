/*
 * Holds the context and cache settings that the video download code reads. context is lateinit, so
 * reading it before the host sets it throws UninitializedPropertyAccessException. The cache config
 * is created once, with its defaults.
 */
package com.chartboost.sdk.impl

import android.content.Context

/**
 * What the SDK's parts share. The host gives it the application's context before any default of
 * [ExoPlayerDownloadManagerDependencies] is read.
 */
object ChartboostDependencyContainer {
    lateinit var context: Context
    private val cacheConfig = CachePolicyConfig()

    fun instance() = this

    fun cacheConfig() = cacheConfig
}

/** The cache settings: the policy of the video cache and its folder under the file cache. */
class CachePolicyConfig(
    private val videoCachePolicy: VideoCachePolicy = VideoCachePolicy(),
    val videoDirectory: String = "video"
) {
    fun videoCachePolicy() = videoCachePolicy
}

/** How many bytes of pre-cached video are kept; past that the least recently used go first. */
data class VideoCachePolicy(val maxBytes: Long = 100L * 1024 * 1024)
