package app.consent

import io.didomi.sdk.Didomi

/**
 * The consent graph as the Didomi facade sees it: it fills the facade with its objects.
 */
interface SdkComponent {
    fun inject(didomi: Didomi)
}
