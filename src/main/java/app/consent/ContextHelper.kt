package app.consent

import android.app.UiModeManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.res.Configuration
import app.radar.AppConfig
import io.didomi.sdk.DidomiInitializeParameters
import io.didomi.sdk.Log

/**
 * What the consent layer needs to know about the app and device, and where its web endpoints are: the app's web
 * service (remote config "endpoint_ws_radarbot") serves the consent files under "consent/", the consent sync and
 * the API events.
 */
open class ContextHelper(val context: Context, parameters: DidomiInitializeParameters) {

    val isTvDevice: Boolean =
        (context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager)?.currentModeType ==
            Configuration.UI_MODE_TYPE_TELEVISION

    val appInfo: ApplicationInfo = context.applicationInfo

    val target: String = context.packageName

    val sdkVersion = "1.54.0"

    /**
     * Base URL of the consent files (configuration, vendor list), ending with "/"; "" while the endpoint is unknown.
     */
    var baseUrl: String? = null
        get() = field ?: consentEndpoint()?.also { field = it } ?: ""

    /**
     * Base URL of the consent API (sync, events), ending with "/"; "" while the endpoint is unknown.
     */
    var apiBaseUrl: String? = null
        get() = field ?: consentEndpoint()?.also { field = it } ?: ""

    private fun consentEndpoint(): String? {
        val endpoint = try {
            AppConfig.getInstance().getString("endpoint_ws_radarbot")
        } catch (e: Exception) {
            Log.e("Unable to read the web service endpoint", e)
            null
        }
        return if (endpoint.isNullOrBlank()) null else endpoint.trimEnd('/') + "/consent/"
    }

    /**
     * The drawable of that name in the app, or 0.
     */
    fun iconResourceId(name: String?): Int {
        if (name.isNullOrBlank()) return 0
        return context.resources.getIdentifier(name, "drawable", context.packageName)
    }
}
