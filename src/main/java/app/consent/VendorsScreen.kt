package app.consent

/*
 * How the vendors dialog (TvVendorsDialog) talks to its list and its host.
 */

/**
 * What the user did in a list of items: toggled them all, toggled one, opened one, or went on.
 */
interface Callback<T> {
    fun onAllToggled(isEnabled: Boolean)

    fun onConsentToggled(item: T, isEnabled: Boolean)

    fun onItemClicked(item: T)

    fun onNextClicked()
}

/**
 * The activity hosting the vendors dialog: told when the user goes on and when the dialog closes.
 */
interface VendorsDialogCallbacks {
    fun onNext()

    fun onDismissed()
}

/**
 * A vendors screen, told when its data was refreshed.
 */
interface VendorsScreenListener {
    fun onDataRefreshed()
}
