package app.consent

/**
 * Hands the consent screens the graph the Didomi facade built at initialization.
 */
object ServiceLocator {
    @Volatile
    private var component: DidomiComponent? = null

    @JvmStatic
    fun setComponent(component: DidomiComponent?) {
        this.component = component
    }

    @JvmStatic
    fun getComponent(): DidomiComponent =
        component ?: throw IllegalStateException("The consent layer is not initialized")
}
