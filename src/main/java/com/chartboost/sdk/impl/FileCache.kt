/*
 * Names the SDK's folder on disk, sdk-files inside the app's cache directory. It also supplies
 * creator functions for that folder and for the manager that holds it. Nothing here creates the
 * folder on disk.
 */
package com.chartboost.sdk.impl

import android.content.Context
import java.io.File

/** The SDK's folder on disk, in the app's cache folder; the pre-cached files live under it. */
class FileCache(val directory: File)

val FileCacheCreator: (Context) -> FileCache = { FileCache(File(it.cacheDir, "sdk-files")) }

/** Handed the file cache whose pre-cached files it stands for; nothing in this project asks more of it. */
class FakePrecacheFilesManager(val fileCache: FileCache)

val FakePrecacheFilesManagerCreator: (FileCache) -> FakePrecacheFilesManager = ::FakePrecacheFilesManager
