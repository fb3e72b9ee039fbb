package app.consent.items

/**
 * The "all purposes" switch row of the TV purposes list: whether it is on, its title, and the text shown when off.
 */
data class BulkItem(@JvmField var checked: Boolean, @JvmField val title: String, @JvmField val offText: String)
