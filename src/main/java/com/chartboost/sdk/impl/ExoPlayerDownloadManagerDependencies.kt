/*
 * Bundles the collaborators and factory functions needed to build an ExoPlayer download stack. The
 * types imply this flow: a Context yields a FileCache and a DatabaseProvider; those, with the
 * VideoCachePolicy and a CachePolicyConfig, make a Cache; and that Cache plus an HTTP data source
 * factory feed the cache data source and DownloadManager factories.
 */
package com.chartboost.sdk.impl

import android.content.Context
import com.google.android.exoplayer2.database.DatabaseProvider
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.DataSource

/**
 * Omitted arguments are read from ChartboostDependencyContainer at construction. copy() can swap a
 * single factory. The cacheFactory lambda passes DatabaseProvider before VideoCachePolicy to
 * createCache.
 */
data class ExoPlayerDownloadManagerDependencies(
    val context: Context = ChartboostDependencyContainer.instance().context.applicationContext,
    val videoCachePolicy: VideoCachePolicy = ChartboostDependencyContainer.cacheConfig().videoCachePolicy(),
    val fileCachingFactory: (context: Context) -> FileCache = FileCacheCreator,
    val cacheFactory: (FileCache, VideoCachePolicy, DatabaseProvider, CachePolicyConfig) -> Cache = { fc, vcp, dp, c ->
        createCache(
            fc,
            dp,
            vcp,
            c
        )
    },
    val cacheDataSourceFactoryFactory: (Cache, DataSource.Factory) -> CacheDataSource.Factory = CacheDataSourceFactoryCreator,
    val httpDataSourceFactory: DefaultHttpDataSource.Factory = DefaultHttpDataSource.Factory(),
    val downloadManagerFactory: (Context, DatabaseProvider, Cache, DataSource.Factory, DownloadManager.Listener) -> DownloadManager = { c, dp, ca, hf, l ->
        createDownloadManager(
            c,
            dp,
            ca,
            hf,
            l
        )
    },
    val databaseProviderFactory: (Context) -> DatabaseProvider = ::databaseProvider,
    val setCookieHandler: () -> Unit = SetCookieHandlerDefault,
    val fakePrecacheFilesManagerFactory: (FileCache) -> FakePrecacheFilesManager = FakePrecacheFilesManagerCreator
)
