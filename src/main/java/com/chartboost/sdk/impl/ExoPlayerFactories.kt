/*
 * Builds the ExoPlayer pieces for pre-caching video: a database provider, a size-limited cache on
 * disk, a data source that reads through that cache, and a download manager that writes into it.
 * The cache and the download manager take the same database provider. SimpleCache refuses a second
 * instance on a folder already in use, so each cache folder needs exactly one cache object.
 */
package com.chartboost.sdk.impl

import android.content.Context
import com.google.android.exoplayer2.database.DatabaseProvider
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File
import java.net.CookieHandler
import java.net.CookieManager
import java.util.concurrent.Executors

/** The video cache: the config's folder under the file cache, kept within the policy's size. */
fun createCache(
    fileCache: FileCache,
    databaseProvider: DatabaseProvider,
    videoCachePolicy: VideoCachePolicy,
    config: CachePolicyConfig
): Cache = SimpleCache(
    File(fileCache.directory, config.videoDirectory),
    LeastRecentlyUsedCacheEvictor(videoCachePolicy.maxBytes),
    databaseProvider
)

/** Reads through the cache, fetching what it lacks from the upstream (HTTP) factory. */
val CacheDataSourceFactoryCreator: (Cache, DataSource.Factory) -> CacheDataSource.Factory = { cache, upstream ->
    CacheDataSource.Factory().setCache(cache).setUpstreamDataSourceFactory(upstream)
}

/** Downloads into the cache from the upstream factory and tells the listener of each download. */
fun createDownloadManager(
    context: Context,
    databaseProvider: DatabaseProvider,
    cache: Cache,
    upstreamFactory: DataSource.Factory,
    listener: DownloadManager.Listener
): DownloadManager =
    DownloadManager(context, databaseProvider, cache, upstreamFactory, Executors.newCachedThreadPool()).apply {
        addListener(listener)
    }

fun databaseProvider(context: Context): DatabaseProvider = StandaloneDatabaseProvider(context)

/** HTTP downloads keep the cookies their servers set: a cookie manager for the process, where none is set. */
val SetCookieHandlerDefault: () -> Unit = {
    if (CookieHandler.getDefault() == null) {
        CookieHandler.setDefault(CookieManager())
    }
}
