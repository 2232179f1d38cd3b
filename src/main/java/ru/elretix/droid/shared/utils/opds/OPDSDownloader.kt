/*
 * Downloads a publication file over HTTP with OkHttp, on the IO dispatcher, into a publications
 * folder under the app's files directory. Each download gets a fresh UUID file name, so repeated
 * downloads of one url produce separate files.
 */
package ru.elretix.droid.shared.utils.opds

import android.content.Context
import java.io.File
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Downloads a publication (EPUB) into the app's files and reports where it was stored.
 */
class OPDSDownloader(context: Context) {

    private val client = OkHttpClient()
    private val rootDir = File(context.filesDir, PUBLICATIONS_DIR)

    /**
     * Downloads [url] into a new file; the result holds the file's path and the url it came from.
     * A failed or unsuccessful request gives a failure, and no file is left behind.
     */
    suspend fun publicationUrl(url: String): Result<Pair<String, String>> = withContext(Dispatchers.IO) {
        runCatching {
            // mkdirs does nothing when the folder already exists, so every call can run it.
            rootDir.mkdirs()
            val file = File(rootDir, "${UUID.randomUUID()}.$EPUB_EXTENSION")
            try {
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")
                    val body = response.body ?: throw IOException("Empty body for $url")
                    // The body is streamed to disk rather than read into memory.
                    file.outputStream().use { output -> body.byteStream().copyTo(output) }
                }
            } catch (e: Exception) {
                // Removes a partly written file before rethrowing; runCatching then turns the
                // rethrown error into a failed Result.
                file.delete()
                throw e
            }
            Pair(file.absolutePath, url)
        }
    }

    companion object {
        private const val PUBLICATIONS_DIR = "publications"
        private const val EPUB_EXTENSION = "epub"
    }
}
