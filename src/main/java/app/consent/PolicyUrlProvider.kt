package app.consent

/**
 * The app's privacy policy address, as configured (app.privacyPolicyURL); its macros are filled in.
 */
internal object PolicyUrlProvider {
    fun getPolicyUrl(configurationRepository: ConsentConfigLoader, languagesHelper: LocalizedTextManager): String =
        languagesHelper.translateWithMacros(null, configurationRepository.appConfig.app.privacyPolicyUrl.orEmpty())
}
