/*
 * Checks against a local HTTP server that the factories of ExoPlayerDownloadManagerDependencies
 * fit together. A file cache, a database and the video cache policy build an ExoPlayer Cache. A
 * CacheDataSource built on that cache and the HTTP factory stores a streamed file. A
 * DownloadManager built from the same database and cache then downloads a second file into the
 * cache. The dependency container must hold the application Context before the dependencies object
 * is created.
 */
package com.chartboost.sdk.impl;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;

import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceUtil;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExoPlayerDownloadManagerDependenciesTest {

    @Test
    public void defaultsCacheVideosFetchedAndDownloadedOverHttp() throws Exception {
        byte[] video = "not really a video".getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system choose any free port, which is read back two lines below, so runs
        // do not clash over a fixed port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The exact body length is sent as Content-Length, so the reader knows the resource's
            // full size.
            exchange.sendResponseHeaders(200, video.length);
            exchange.getResponseBody().write(video);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();

        Context app = RuntimeEnvironment.getApplication();
        // The device is online: the download manager waits for a validated network.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        // The container is given the application before the dependencies object is created; the
        // assertion then checks that getContext returns that same instance.
        ChartboostDependencyContainer.INSTANCE.setContext(app);
        ExoPlayerDownloadManagerDependencies dependencies = new ExoPlayerDownloadManagerDependencies();
        assertSame(app, dependencies.getContext());
        FileCache files = dependencies.getFileCachingFactory().invoke(app);
        DatabaseProvider database = dependencies.getDatabaseProviderFactory().invoke(app);
        // The cache uses the same database that is later passed to the download manager, so both
        // share one store for cache entries and the download index.
        Cache cache = dependencies.getCacheFactory().invoke(files, dependencies.getVideoCachePolicy(), database,
                ChartboostDependencyContainer.INSTANCE.cacheConfig());

        CacheDataSource.Factory sources = dependencies.getCacheDataSourceFactoryFactory().invoke(cache, dependencies.getHttpDataSourceFactory());
        DataSource source = sources.createDataSource();
        // Reading through the CacheDataSource fetches over HTTP and writes the bytes into the
        // cache as it goes; readToEnd drives the whole read so that the cached entry is complete.
        source.open(new DataSpec(Uri.parse(base + "/a.mp4")));
        assertEquals(new String(video, StandardCharsets.UTF_8), new String(DataSourceUtil.readToEnd(source), StandardCharsets.UTF_8));
        source.close();
        // A length of -1 counts from position 0 to the end; a result equal to the body length (18
        // bytes for this text) shows the whole file was stored.
        assertEquals(video.length, cache.getCachedBytes(base + "/a.mp4", 0, -1));

        List<Integer> states = new ArrayList<>();
        DownloadManager manager = dependencies.getDownloadManagerFactory().invoke(app, database, cache,
                dependencies.getHttpDataSourceFactory(), new DownloadManager.Listener() {
                    @Override
                    public void onDownloadChanged(DownloadManager downloadManager, Download download, Exception finalException) {
                        // The listener is called on the main looper, so states only grows while
                        // the loop below idles that looper.
                        states.add(download.state);
                    }
                });
        // ExoPlayer's DownloadManager starts with downloads paused; resumeDownloads lets the added
        // request actually run.
        manager.resumeDownloads();
        manager.addDownload(new DownloadRequest.Builder("b", Uri.parse(base + "/b.mp4")).build());
        // The loop polls up to 500 times at 10 ms, about five seconds, and idles the main looper
        // each time so the listener callbacks are delivered.
        for (int i = 0; i < 500 && !states.contains(Download.STATE_COMPLETED); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        // The last reported state is checked, not just whether completion appeared anywhere, so a
        // failure reported after completion would also fail the test.
        assertEquals(Download.STATE_COMPLETED, (int) states.get(states.size() - 1));
        assertEquals(video.length, cache.getCachedBytes(base + "/b.mp4", 0, -1));
        // The manager is released before the cache because its download threads write into the
        // cache.
        manager.release();
        cache.release();
        server.stop(0);
    }
}
