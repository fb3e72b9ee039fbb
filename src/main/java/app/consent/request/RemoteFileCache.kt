package app.consent.request

import android.content.Context
import android.content.SharedPreferences
import android.content.res.AssetManager
import app.consent.ApiEventsCallback
import app.consent.ConnectivityHelper
import app.consent.DownloadListener
import io.didomi.sdk.Didomi
import io.didomi.sdk.Log
import org.json.JSONException
import org.json.JSONObject
import preferences.util.PreferencesHelper
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.io.InputStreamReader
import kotlin.math.min

/**
 * This class help to fetch a [RemoteFile] with a local file cache mechanism.
 */
internal open class RemoteFileCache(context: Context, private val connectivityHelper: ConnectivityHelper, private val httpRequestHelper: HttpRequester) : ApiEventsCallback {
    private val preferences: SharedPreferences = PreferencesHelper.getSharedPreferences(context)
    private val assetManager: AssetManager = context.assets
    private val filesDir = context.filesDir.absolutePath
    private val lock = Object()

    override fun onConnectionAvailable() {
        synchronized(lock) {
            // The listener is removed before waking the waiters, so it is not called again.
            // notifyAll wakes every waiting thread.
            connectivityHelper.removeListener(this)

            // Notify the waiting threads
            lock.notifyAll()
        }
    }

    /**
     * This callback is used by the RemoteFileCache to be notified when the remote content is retrieved from
     * the remote URI.
     * @param remoteFile The remote file to be updated
     */
    private class RemoteFileCacheCallback(private val remoteFile: RemoteFile, private val retryOnFailure: Boolean, private val cache: RemoteFileCache, private val cacheDate: Long, private val referenceTime: Long) : DownloadListener {
        override fun onFailure(response: String) {
            Log.e("Unable to download the remote file ${remoteFile.remoteFileURL}")

            if (retryOnFailure) {
                // Retry up to 5 times (every 5 seconds) while the content is missing and the update is still needed
                var i = 0
                // Nested fetches pass false for waitForUpdate, so their callbacks never retry and
                // this loop does not nest. The 5000 ms margin means a retry only starts if a full
                // 5 s sleep still fits before the deadline.
                while (remoteFile.localFilePath === null && i < 5 && cache.isUpdateNeeded(remoteFile, referenceTime, true)) {
                    try {
                        // An interrupt is only logged. The catch clears the interrupt flag and the
                        // loop goes on.
                        Thread.sleep(5000L)
                    } catch (e: InterruptedException) {
                        Log.e("Error while waiting to update cache", e)
                    }
                    Log.d("Retrying to update cache after ${System.currentTimeMillis() - referenceTime}ms")
                    cache.fetchRemoteContent(remoteFile, cacheDate, referenceTime, false)
                    i++
                }

                // Without blocking, the caller gets nothing now, so a refresh is queued for when
                // the SDK is ready.
                if (remoteFile.localFilePath.isNullOrBlank() && !remoteFile.isBlockUntilUpdated) {
                    cache.scheduleRefresh(cache.getCacheFilePath(remoteFile), remoteFile, cacheDate)
                }
            }
        }

        override fun onSuccess(response: String) {
            // A blank body leaves localFilePath unchanged, so an earlier value survives.
            if (response.isBlank()) {
                return
            }
            if (remoteFile.validateRemoteFileAsJSON) {
                // Check the JSON format
                try {
                    // Parsed only to validate and then discarded. Content whose top level is not
                    // an object, such as an array, is rejected.
                    JSONObject(response)
                } catch (e: JSONException) {
                    Log.e("Unable to parse the remote file ${remoteFile.remoteFileURL} as valid JSON", e)
                    return
                }
            }
            // Update the remote file
            remoteFile.localFilePath = response
        }
    }

    /**
     * Checks if the file exists
     * with regards to the [remoteFile] parameters.
     *
     * @param cacheFilePath the path to the file
     * @param remoteFile the remote file
     * @return A [File] instance if it exists, Null otherwise
     */
    open fun getExistingFile(cacheFilePath: String, remoteFile: RemoteFile?): File? {
        // A null remoteFile, or one without a cache file name, always yields null whatever the
        // path.
        if (remoteFile?.hasCacheFileName() == true) {
            val cacheFile = File(cacheFilePath)
            if (cacheFile.exists()) {
                return cacheFile
            }
        }

        return null
    }

    /**
     * Loads the content of a fallback file from the Android assets
     * folder with regard to the [remoteFile].
     *
     * @param assetManager the app's asset manager
     * @param remoteFile the remote file
     * @return the loaded content if the fallback file is found
     */
    open fun readFallbackFromAssets(assetManager: AssetManager, remoteFile: RemoteFile): String? {
        val fallbackFilePathInAssets = remoteFile.fallbackFilePathInAssets
        if (fallbackFilePathInAssets === null) {
            Log.d("No fallback available")
            return null
        }

        // If no local persisted file exist, read the fallback file from assets
        var streamReader: BufferedReader? = null
        var fileContent: String? = null
        try {
            // A missing asset makes open throw. That is caught, and null is returned.
            streamReader = BufferedReader(InputStreamReader(assetManager.open(fallbackFilePathInAssets)))
            fileContent = streamReader.readText()
        } catch (e: Exception) {
            Log.e("Unable to read the content of the file assets/$fallbackFilePathInAssets", e)
        } finally {
            try {
                streamReader?.close()
            } catch (e: IOException) {
                Log.e("Unable to close the stream reader for the file assets/$fallbackFilePathInAssets", e)
            }
        }

        return fileContent
    }

    /**
     * Returns the path to the cached file
     * with regard to the [remoteFile] parameters.
     *
     * @param remoteFile the remote file
     * @return the path to the cached file
     */
    private fun getCacheFilePath(remoteFile: RemoteFile): String {
        // Files live in the app's internal files directory, named by cacheFileName.
        return "$filesDir${File.separator}${remoteFile.cacheFileName}"
    }

    /**
     * Gets the remote content as a String, if it can be fetched
     * with regard to the [remoteFile] parameters.
     * Note that if there's no connectivity, this method returns null,
     * unless [waitForUpdate] is set to true, then it will wait for the
     * remote content to be fetched for as long as the [RemoteFile.updateTimeout]
     * but at most until connectivity is restored.
     *
     * @param remoteFile the remote file
     * @param cacheDate timestamp of current cache in milliseconds
     * @param waitForUpdate whether to wait for the content to be fetched
     * @return the remote content if it is fetched
     */
    private fun fetchRemoteContent(remoteFile: RemoteFile, cacheDate: Long, referenceTime: Long, waitForUpdate: Boolean): String? {
        var localReferenceTime = referenceTime
        if (!remoteFile.hasRemoteFileURL()) {
            return null
        }

        // A reference time of zero or less starts the timeout clock now.
        if (localReferenceTime <= 0L) {
            localReferenceTime = System.currentTimeMillis()
        }

        if (!connectivityHelper.isConnected) {
            if (!waitForUpdate) {
                return null
            }

            // Wait for a connection
            val updateTimeout = remoteFile.updateTimeout
            // A result of 0 means wait with no limit, which applies when blocking or when there is
            // no timeout. Example: updateTimeout 10000 ms with 4000 ms elapsed leaves 6000 ms. A
            // past deadline gives a negative value and skips the wait.
            val remainingTtl = if (!remoteFile.isBlockUntilUpdated && updateTimeout > 0L) {
                updateTimeout - (System.currentTimeMillis() - localReferenceTime)
            } else {
                0L
            }

            // If the update deadline wasn't past
            if (remainingTtl >= 0L) {
                // Registering the listener and re-checking connectivity under the same lock that
                // onConnectionAvailable takes means a connection event cannot be missed between
                // the check and the wait. wait() releases the lock while sleeping.
                synchronized(lock) {
                    try {
                        // Register the ConnectivityHelper.ApiEventsCallback to get notified
                        if (!connectivityHelper.listeners.contains(this)) {
                            connectivityHelper.addListener(this)
                        }

                        // Double check to avoid issue if we missed the connection event
                        // before adding the connectivity listener
                        if (!connectivityHelper.isConnected) {
                            // Wait for the remaining TTL, or indefinitely if there is none
                            if (remainingTtl > 0L) {
                                // This returns on notify, on timeout or spuriously, with no loop.
                                // The code below runs in every case.
                                lock.wait(remainingTtl)
                            } else {
                                lock.wait()
                            }
                        }
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                        // On a normal wake-up, onConnectionAvailable has already removed the
                        // listener.
                        connectivityHelper.removeListener(this)
                    }
                }
            }

            // We are now either connected to the Internet or the remaining TTL
            // has been reached, try to retrieve the content
            val cacheFilePath = getCacheFilePath(remoteFile)
            if (isUpdateNeeded(remoteFile, localReferenceTime, false)) {
                Log.d("Connection retrieved, trying to update cache after ${System.currentTimeMillis() - localReferenceTime}ms")
                // This recursion re-checks connectivity. It may wait again only while the
                // updateTimeout has not fully elapsed.
                fetchRemoteContent(remoteFile, cacheDate, localReferenceTime, updateTimeout > System.currentTimeMillis() - localReferenceTime)
            }

            if (remoteFile.localFilePath.isNullOrBlank()) {
                if (!remoteFile.isBlockUntilUpdated) {
                    scheduleRefresh(cacheFilePath, remoteFile, cacheDate)
                }
                return null
            }
        } else {
            // We are currently connected
            val remainingTtl = if (remoteFile.isBlockUntilUpdated || remoteFile.updateTimeout == 0L) {
                // Int.MAX_VALUE lets min() below cap the read timeout at 30000 ms.
                Int.MAX_VALUE
            } else {
                // Example: updateTimeout 20000 ms with 5000 ms elapsed gives 15000 ms. With 40000
                // ms remaining, the cap of 30000 ms applies.
                getRemainingTtl(remoteFile, localReferenceTime).toInt()
            }
            val readTimeout = min(remainingTtl, 30000)

            // A negative value means the update deadline has already passed.
            if (readTimeout < 0) {
                // Do nothing, leave it in the state it was before
                return null
            }

            // The callback stores the downloaded content in the remote file
            httpRequestHelper.request("GET", remoteFile.remoteFileURL, null, RemoteFileCacheCallback(remoteFile, waitForUpdate, this, cacheDate, localReferenceTime), readTimeout, cacheDate)
        }

        // Content shows up here only if the callback set localFilePath before this line runs. A
        // value left from an earlier load is returned too.
        return remoteFile.localFilePath.takeIf { !it.isNullOrBlank() }
    }

    /**
     * Writes the cached content of the [remoteFile] based on
     * the settings from [RemoteFile].
     *
     * @param cacheFilePath the path to store the cached file
     * @param remoteFile the remote file to cache
     * @param cacheDate timestamp of current cache in milliseconds
     */
    fun writeCacheFile(cacheFilePath: String, remoteFile: RemoteFile, cacheDate: Long) {
        // Reference time 0 starts the clock here. The call waits only when blocking or when a
        // timeout is set.
        val fileContent = fetchRemoteContent(remoteFile, cacheDate, 0, remoteFile.isBlockUntilUpdated || remoteFile.updateTimeout > 0)
        if (!fileContent.isNullOrBlank()) {
            val editor = preferences.edit()
            // Without a cache file name, the fetched content is not persisted.
            if (remoteFile.hasCacheFileName()) {
                // Write the local cache file
                var writer: BufferedWriter? = null
                try {
                    writer = BufferedWriter(FileWriter(cacheFilePath))
                    writer.write(fileContent)
                    // The cache date is stored only if the write did not throw. loadContent uses
                    // it to judge expiry.
                    editor.putLong(remoteFile.cacheDateKey, System.currentTimeMillis()).apply()
                } catch (e: IOException) {
                    Log.e("Error writing cache file $cacheFilePath", e)
                } finally {
                    try {
                        writer?.close()
                    } catch (e: IOException) {
                        Log.e("Error closing cache file $cacheFilePath", e)
                    }
                }
            }
        } else {
            Log.d("No remote content to update for ${remoteFile.remoteFileURL}")
        }
    }

    /**
     * Checks whether it's necessary to update the file,
     * depending on the [RemoteFile] parameters.
     *
     * @param remoteFile The remote file
     * @param referenceTime A reference time for timeouts in milliseconds
     * @param withRetryMargin Whether we ask for the need to update inside the retry cycle
     */
    private fun isUpdateNeeded(remoteFile: RemoteFile, referenceTime: Long, withRetryMargin: Boolean): Boolean {
        // The 5000 ms margin matches the retry sleep. Example: updateTimeout 20000 ms with 16000
        // ms elapsed leaves 4000 ms. That still needs an update without the margin but not inside
        // the retry cycle.
        val margin = if (withRetryMargin) 5000L else 0L
        return remoteFile.isBlockUntilUpdated || remoteFile.updateTimeout - (System.currentTimeMillis() - referenceTime) > margin
    }

    /**
     * Schedules a refresh of the cached [remoteFile]
     * once the SDK is ready.
     *
     * @param cacheFilePath the path to store the cached file
     * @param remoteFile the remote file to refresh
     * @param cacheDate timestamp of current cache in milliseconds
     */
    private fun scheduleRefresh(cacheFilePath: String, remoteFile: RemoteFile, cacheDate: Long) {
        try {
            // Any exception, including one from getInstance, is logged so loading can fall back to
            // cache or assets.
            Didomi.getInstance().onReady(CacheUpdateCallable(remoteFile, this, cacheFilePath, cacheDate))
        } catch (e: Exception) {
            Log.e("Error while requesting cache refresh: ${e.message}", e)
        }
    }

    private fun getRemainingTtl(remoteFile: RemoteFile, referenceTime: Long): Long {
        return remoteFile.updateTimeout - (System.currentTimeMillis() - referenceTime)
    }

    /**
     * Retrieves the content of the remote file,
     * either from local cache or from remote source,
     * with regard to the [remoteFile] parameters.
     *
     * @param remoteFile the remote file to load
     * @return the content of the remote file
     */
    open fun loadContent(remoteFile: RemoteFile): String? {
        val remoteFileUrl = remoteFile.remoteFileURL
        if (remoteFileUrl.isNullOrBlank()) {
            // Fallback file only
            return readFallbackFromAssets(assetManager, remoteFile)
        }

        val cacheFilePath = getCacheFilePath(remoteFile)
        var cacheDate = 0L

        if (remoteFile.hasCacheFileName()) {
            // Check if the cache file is still valid
            if (remoteFile.hasRemoteFileURL() && remoteFile.hasCacheFileName()) {
                var cacheFileExists = false
                val cacheFile = getExistingFile(cacheFilePath, remoteFile)
                if (cacheFile != null && cacheFile.canRead()) {
                    // Cache file exists, check if recent enough
                    cacheDate = preferences.getLong(remoteFile.cacheDateKey, 0L)

                    // Age is in seconds. A missing cache date reads as 0, which gives a huge age,
                    // so the cache counts as expired. Example: written 90 s ago with an expiration
                    // of 60 s means stale.
                    val cacheFileAge = (System.currentTimeMillis() - cacheDate) / 1000
                    if (cacheFileAge < remoteFile.cacheFileExpirationInSeconds) {
                        // Cache file is recent enough
                        cacheFileExists = true
                    }
                } else {
                    Log.e("Cache file is not readable ($cacheFilePath)")
                }

                if (!cacheFileExists) {
                    // Should we write the cache immediately (blocking) ?
                    if (remoteFile.isUpdateCacheImmediately || ((remoteFile.updateTimeout != 0L || remoteFile.isBlockUntilUpdated) && remoteFile.hasCacheFileName() && getExistingFile(cacheFilePath, remoteFile) == null)) {
                        // Synchronously update cache
                        writeCacheFile(cacheFilePath, remoteFile, cacheDate)
                    } else {
                        // Asynchronously update cache
                        scheduleRefresh(cacheFilePath, remoteFile, cacheDate)
                    }
                }
            }
        } else {
            // Still fetch the remote content. If it is not available, fallback on assets
            val fileContent = fetchRemoteContent(remoteFile, 0L, 0, false)
            if (fileContent != null) {
                return fileContent
            }
        }

        // Read the file from the cache or fallback path
        var fileContent: String? = null
        // With no cache file name this is always null, so only the assets remain.
        val cacheFile = getExistingFile(cacheFilePath, remoteFile)
        if (cacheFile != null) {
            // If a persisted file exists, read its content
            var streamReader: BufferedReader? = null
            try {
                streamReader = BufferedReader(FileReader(cacheFile))
                fileContent = streamReader.readText()
            } catch (e: IOException) {
                Log.e("Error reading file $cacheFilePath from cache", e)
            } finally {
                try {
                    streamReader?.close()
                } catch (e: IOException) {
                    Log.e("Error closing file $cacheFilePath from cache", e)
                }
            }
        }

        // If no local persisted file exists or failed to read, read the fallback file from assets
        return fileContent ?: readFallbackFromAssets(assetManager, remoteFile)
    }

}
