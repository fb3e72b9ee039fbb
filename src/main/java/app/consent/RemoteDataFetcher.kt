package app.consent

import android.content.Context
import app.consent.request.HttpRequester

/**
 * Fetches remote data for the consent layer through the HTTP requester when the device is online.
 */
internal class RemoteDataFetcher(
    private val configurationRepository: ConsentConfigLoader,
    private val connectivityHelper: ConnectivityHelper,
    private val httpRequester: HttpRequester,
    private val context: Context
)
