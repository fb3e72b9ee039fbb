package app.consent

import com.iabtcf.utils.IntIterable
import com.iabtcf.utils.IntIterator

/**
 * A set of vendor numbers handed to the IAB TC string encoder.
 */
class VendorIdSet(private val ids: Set<Int>) : IntIterable() {
    override fun contains(value: Int): Boolean = ids.contains(value)

    override fun intIterator(): IntIterator = SetIntIterator(ids)
}
