/*
 * Keeps one process-wide Model that fetches the magazine list from the web service with Volley and
 * provides a Volley image loader for covers. The request queue, with its disk cache in the app
 * cache's volley folder, is created by the first queue call and then reused. Creating it also sets
 * imageLoader, so imageLoader can be read only after getMagazineList has run once. Answers are
 * parsed into Magazine objects and delivered through LiveData.
 */
package app.radar.model

import android.content.Context
import android.graphics.Bitmap
import android.util.LruCache
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.DiskBasedCache
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.ImageLoader
import com.android.volley.toolbox.StringRequest
import app.radar.AppConfig
import network.DeviceId
import java.io.File
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds the app's data model: the magazines the web service lists and the image loader that
 * fetches their covers.
 */
object ModelHolder {
    @JvmField
    val model = Model()

    class Model {
        private var requestQueue: RequestQueue? = null

        /** Set up by the first request (getMagazineList). */
        lateinit var imageLoader: ImageLoader
            private set

        private fun queue(context: Context): RequestQueue {
            // The block runs only while requestQueue is null; it starts the new queue and then
            // stores it, so later calls reuse it.
            return requestQueue ?: RequestQueue(DiskBasedCache(File(context.cacheDir, "volley")), BasicNetwork(HurlStack())).also {
                it.start()
                requestQueue = it
                imageLoader = ImageLoader(it, BitmapCache())
            }
        }

        /**
         * Asks the web service (ws_get_magazines.php) for the magazines. The LiveData gets the
         * list, or null when the request or its answer fails.
         */
        fun getMagazineList(context: Context): LiveData<List<Magazine>?> {
            // Returned empty at once; its value is set later, on the main thread, when Volley
            // delivers the answer or the error.
            val result = MutableLiveData<List<Magazine>?>()
            val url = AppConfig.getInstance().getString("endpoint_ws_radarbot") + "/ws_get_magazines.php"
            val params = hashMapOf("id_dispositivo" to DeviceId.getDeviceId(context))
            val request = object : StringRequest(Request.Method.POST, url,
                    Response.Listener { response -> result.value = parseMagazines(response) },
                    Response.ErrorListener { result.value = null }) {
                // Volley posts this map as form fields, here only the device id under
                // id_dispositivo.
                override fun getParams(): Map<String, String> = params
            }
            queue(context).add(request)
            return result
        }

        private fun parseMagazines(response: String): List<Magazine>? {
            return try {
                // Bad JSON, a missing magazines array or a non-object entry throws JSONException,
                // so the whole list becomes null rather than partial.
                val array = JSONObject(response).getJSONArray("magazines")
                (0 until array.length()).map { i ->
                    val json = array.getJSONObject(i)
                    Magazine().apply {
                        id = json.optString("id")
                        title = json.optString("title")
                        summary = json.optString("summary")
                        // isNull is also true for a missing key, so an absent or JSON-null
                        // image_url becomes null rather than a string.
                        imageUrl = if (json.isNull("image_url")) null else json.optString("image_url")
                        url = json.optString("url")
                    }
                }
            } catch (e: JSONException) {
                null
            }
        }
    }

    private class BitmapCache : ImageLoader.ImageCache {
        /**
         * Holds at most 20 bitmaps, counted per entry because sizeOf is not overridden; the least
         * recently used one is evicted first.
         */
        private val cache = LruCache<String, Bitmap>(20)

        override fun getBitmap(url: String): Bitmap? = cache.get(url)

        override fun putBitmap(url: String, bitmap: Bitmap) {
            cache.put(url, bitmap)
        }
    }
}
