/*
 * Downloads and decodes an image on the given dispatcher and reports the outcome in a Result
 * instead of throwing.
 */
package app.consent

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.net.URL

/**
 * Downloads the app logo named in the configuration (app.logoUrl).
 */
class LogoUrlLoader(private val dispatcher: CoroutineDispatcher) {

    class Request(val url: String)

    class Result(private val bitmap: Bitmap?, val error: Throwable?) {
        fun data(): Bitmap? = bitmap
    }

    suspend fun load(request: Request): Result = withContext(dispatcher) {
        try {
            // use closes the stream even when decoding fails. A body that is not an image decodes
            // to null and becomes an IllegalArgumentException result.
            val bitmap = URL(request.url).openStream().use { BitmapFactory.decodeStream(it) }
            if (bitmap == null) Result(null, IllegalArgumentException("Not an image: ${request.url}")) else Result(bitmap, null)
        } catch (e: Exception) {
            Result(null, e)
        }
    }
}
