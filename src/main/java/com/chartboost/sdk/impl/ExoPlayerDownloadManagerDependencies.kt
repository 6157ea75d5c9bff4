package com.chartboost.sdk.impl

import android.content.Context
import com.google.android.exoplayer2.offline.i_2
import com.google.android.exoplayer2.upstream.c_2
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.a_2
import com.google.android.exoplayer2.upstream.g_2

/**
 * Every default is read from ChartboostDependencyContainer when an instance is built without
 * arguments, so the container must be set up first; any factory can be swapped by passing its own.
 * The cacheFactory lambda reorders its arguments to match createCache.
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
    val cacheDataSourceFactoryFactory: (Cache, g_2) -> a_2.c_2 = CacheDataSourceFactoryCreator,
    val httpDataSourceFactory: c_2.b_2 = c_2.b_2(),
    val downloadManagerFactory: (Context, DatabaseProvider, Cache, g_2, i_2.d_2) -> i_2 = { c, dp, ca, hf, l ->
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
