package app.consent

/**
 * An activity hosting the consent screens, told when the notice closes or the privacy policy is asked for.
 */
interface ConsentActivity {
    fun onDismissed()

    fun openPrivacyPolicy()
}
