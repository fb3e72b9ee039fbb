/*
 * Builds one user-agent string at construction from a fixed SDK name and version plus the JVM's
 * http.agent property.
 */
package app.useragent

import io.didomi.sdk.Log

internal open class UserAgent {
    private lateinit var userAgent: String

    init {
        buildUserAgent("Didomi SDK", "1.54.0")
    }

    open fun getUserAgent(): String {
        return userAgent
    }

    private fun buildUserAgent(name: String, version: String) {
        if (name.isBlank() || version.isBlank()) {
            Log.e("Invalid arguments: name='$name' version='$version")
            return
        }
        // A missing http.agent property becomes the text null here.
        userAgent = "$name/$version ${System.getProperty("http.agent")}"
    }
}
