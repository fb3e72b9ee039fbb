/*
 * Builds a Resources object whose configuration carries a chosen locale, and records that locale's
 * language tag. The init block calls setLocale with languageTag while it is still null.
 */
package app.consent

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import java.util.Locale

open class LocaleConfigurator(val context: Context) {
    var languageTag: String? = null
    lateinit var resources: Resources

    init {
        setLocale (languageTag)
    }

    fun setLocale(lang: String?) {
        var locale: Locale? = null
        val config = context.resources.configuration
        val newConfig = Configuration(config)
        if (!StringHelper.isNotEmpty(lang)) {
            locale = Locale.getDefault()
        } else if (LocaleParser.separator.containsMatchIn(lang!!)) {
            // Language in lower case, region in upper case
            val parts: List<String> = lang!!.split(LocaleParser.separator, 0)
            // Only the first two parts are used, so a tag with a third part loses it; language is
            // lowercased and region uppercased.
            locale = Locale(parts[0].lowercase(Locale.ENGLISH), parts[1].uppercase(Locale.ENGLISH))
        } else {
            locale = Locale(lang)
        }
        newConfig.setLocale(locale)
        // The new Resources come from a configuration context, so the passed context's own
        // configuration is not changed.
        resources = context.createConfigurationContext(newConfig).resources
        // The tag is read back from the configuration, using getLocales() from API 24 and the
        // deprecated locale field below that.
        languageTag = if (Build.VERSION.SDK_INT >= 24) newConfig.getLocales().get(0).toLanguageTag() else newConfig.locale.toLanguageTag()
    }
}
